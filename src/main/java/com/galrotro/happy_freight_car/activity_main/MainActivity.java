/*
 * Builds the main screen as a four-tab host. The first, second and fourth tabs each run their own
 * activity from an intent, and the third shows an empty view. The activity also adds itself to the
 * application's shared activity list.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.galrotro.happy_freight_car.R;

/**
 * 主界面：货源、关注、(占位)、运单四个标签
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		MyApplication.getInstance().activityList.add(this);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("货源")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("attention").setIndicator("关注")
				.setContent(new Intent(this, AttentionActivity.class)));
		// 第3个标签只占位
		tabHost.addTab(tabHost.newTabSpec("empty").setIndicator("—")
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						// A bare View has no content, so selecting the third tab shows a blank
						// page.
						return new View(MainActivity.this);
					}
				}));
		tabHost.addTab(tabHost.newTabSpec("waybill").setIndicator("运单")
				.setContent(new Intent(this, WaybillActivity.class)));
	}
}
