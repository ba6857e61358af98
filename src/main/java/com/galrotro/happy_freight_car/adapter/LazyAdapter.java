/*
 * Base list adapter that hands each row's view to the subclass's layoutView, passing the whole
 * list and the position. Each adapter creates its own ImageLoader for subclasses to use.
 */
package com.galrotro.happy_freight_car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrotro.happy_freight_car.utils.ImageLoader;

import java.util.ArrayList;

/** 通用列表适配器，每一行由子类的 layoutView 生成 */
public abstract class LazyAdapter extends BaseAdapter {
	private ArrayList<?> data;
	public ImageLoader imageLoader;

	public LazyAdapter(Context context, ArrayList<?> list) {
		data = list;
		imageLoader = new ImageLoader(context, false);
	}

	public abstract View layoutView(ArrayList<?> list, int position, View convertView);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return layoutView(data, position, convertView);
	}
}
