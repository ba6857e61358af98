/*
 * Shows the coupon screen from its layout, sets the title bar text and wires the back arrow to
 * close the activity; no other data is loaded here.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

/**
 * 我的卡卷
 */
public class CouponsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView Title = (TextView) findViewById(R.id.tv_title);
		Title.setText("我的卡卷");
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
