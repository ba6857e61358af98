/*
 * Shows and updates the driver's Alipay receiving account. initView reads the token and the driver
 * id from the "HappyFreightCar" preferences and at once sends a searchAlipay request; when its
 * rsp_code is "1", the returned account fills the input. The title-bar confirm button sends the
 * field's text as a modifyAlipay request and reports the outcome in a toast. Both requests embed
 * token and truckpadroneId, so neither may run before initView has read them.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayActivity extends Activity {
	private String token, truckpadroneId;
	private EditText ed_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		setTitle();
		initView();
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView Title = (TextView) findViewById(R.id.tv_title);
		TextView content = (TextView) findViewById(R.id.tv_content);

		Title.setText("支付宝收款账号");
		content.setText("确定");
		content.setVisibility(View.VISIBLE);

		imgBackUP.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		content.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestAlipay();
			}
		});

	}

	private void initView() {
		ed_account = (EditText) findViewById(R.id.ed_account);

		// These must be read before RequestqueryAlipay below, which embeds both values; missing
		// keys give empty strings.
		token = SPFUtil.getValue(AlipayActivity.this, "HappyFreightCar",
				"token", "");
		truckpadroneId = SPFUtil.getValue(AlipayActivity.this,
				"HappyFreightCar", "userId", "");

		RequestqueryAlipay();
	}

	private void RequestAlipay() {
		String alipay = ed_account.getText().toString();
		// The account is escaped and quoted by JSONObject.quote, and an empty field is still sent
		// as an empty string.
		String Parameter = "{\"modifyAlipay\":{" + "\"token\":\"" + token
				+ "\",\"truckpadroneId\":\"" + truckpadroneId
				+ "\",\"alipay\":" + JSONObject.quote(alipay) + "}}";
		Helper.postJsonRequest(AlipayActivity.this, Constant.POST_URL,
				Parameter, true, "modifyAlipay", new RequestListener() {

					@Override
					public void onComplete(JSONObject result) {
						try {
							// Only an rsp_code of "1" counts as success. The screen stays open in
							// both cases, and a missing key is only logged.
							if (result.getJSONObject("modifyAlipay")
									.getString("rsp_code").equals("1")) {
								Helper.showToast(AlipayActivity.this, "修改成功");
							} else {
								Helper.showToast(AlipayActivity.this, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String code) {
					}
				});
	}

	private void RequestqueryAlipay() {
		String Parameter = "{\"searchAlipay\":{" + "\"token\":\"" + token
				+ "\",\"truckpadroneId\":\"" + truckpadroneId + "\"}}";

		Helper.postJsonRequest(AlipayActivity.this, Constant.POST_URL,
				Parameter, true, "searchAlipay", new RequestListener() {

					@Override
					public void onComplete(JSONObject result) {
						try {
							// On any other rsp_code the field keeps whatever it already holds.
							if (result.getJSONObject("searchAlipay")
									.getString("rsp_code").equals("1")) {
								String account = result.getJSONObject(
										"searchAlipay").getString("alipay");
								ed_account.setText(account);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String code) {

					}
				});
	}
}
