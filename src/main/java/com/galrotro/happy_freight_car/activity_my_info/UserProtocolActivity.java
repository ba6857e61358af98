/*
 * Shows the user agreement page. It only inflates its layout, titles the bar, and closes when the
 * back icon is tapped.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

/**
 * 用户协议
 */

public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		setTitle();
	}

	/**
	 * 设置TitleBar
	 */
	private void setTitle() {
		ImageView img_back_UP = (ImageView) findViewById(R.id.img_back_up);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("用户协议");
		// The back icon finishes the activity, so the previous screen returns.
		img_back_UP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
