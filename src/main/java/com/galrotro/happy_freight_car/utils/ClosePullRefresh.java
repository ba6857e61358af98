/*
 * Ends a PullToRefreshListView's refreshing state through an AsyncTask. The background step does
 * nothing and returns null, so once executed the list is told its refresh is complete on the UI
 * thread.
 */
package com.galrotro.happy_freight_car.utils;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Describe: 这个类是用来关闭pullToRefresh刷新
 *
 */
public class ClosePullRefresh extends AsyncTask<Void, Void, String[]> {
	private PullToRefreshListView pullToRefreshListView;

	public ClosePullRefresh(PullToRefreshListView pullToRefreshListView) {
		this.pullToRefreshListView = pullToRefreshListView;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		// Call onRefreshComplete when the list has been refreshed.
		pullToRefreshListView.onRefreshComplete();
		super.onPostExecute(result);
	}
}
