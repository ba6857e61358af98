/*
 * Shows the account score passed in by the caller and links to the coupons and Alipay account
 * screens.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

public class MyWalletActivity extends Activity implements OnClickListener {
	//我的卡卷 支付宝账号
	private LinearLayout ly_wallet_coupons, ly_wallet_alipay;
	private TextView tv_accountScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		setTitle();
		initView();
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView Title = (TextView) findViewById(R.id.tv_title);
		Title.setText("我的钱包");
		// The back arrow just finishes this screen, returning to the previous one.
		imgBackUP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ly_wallet_coupons = (LinearLayout) findViewById(R.id.ly_wallet_coupons);
		ly_wallet_alipay = (LinearLayout) findViewById(R.id.ly_wallet_alipay);
		tv_accountScore = (TextView) findViewById(R.id.tv_accountScore);
		// The caller must supply extras; a missing accountScore key gives "", which shows as just
		// "分", while "120" shows as "120分".
		String accountScore =this.getIntent().getExtras().getString("accountScore","");
		tv_accountScore.setText(accountScore+"分");
		ly_wallet_coupons.setOnClickListener(this);
		ly_wallet_alipay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own screen, leaving this one on the back stack beneath it.
		if (v == ly_wallet_coupons) {
			startActivity(new Intent(this,CouponsActivity.class));
		} else if (v == ly_wallet_alipay) {
			startActivity(new Intent(this,AlipayActivity.class));
		} 
	}

}
