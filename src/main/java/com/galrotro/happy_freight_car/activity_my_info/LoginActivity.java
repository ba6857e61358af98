/*
 * Runs sign-in by phone number and password. A tap on the login button first validates both fields
 * and then posts a JSON login request. On success the returned user fields and the entered
 * credentials are written to shared preferences, the chat client signs in, and the main tab screen
 * replaces this one. The two other links open registration and password recovery.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChat;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.entity.UserInfo;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText ed_phone, ed_pass_word;
	private View btn_login, tv_registered, tv_find_pass_word;
	/**
	 * Judge fills these from the edit fields, and login and its response callback read them later,
	 * so Judge must run first.
	 */
	private String mobile, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().activityList.add(this);
		setTitle();
		initView();
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView Title = (TextView) findViewById(R.id.tv_title);
		Title.setText("登录");
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_pass_word = (EditText) findViewById(R.id.ed_pass_word);
		btn_login = findViewById(R.id.btn_login);
		tv_registered = findViewById(R.id.tv_registered);
		tv_find_pass_word = findViewById(R.id.tv_find_pass_word);
		btn_login.setOnClickListener(this);
		tv_registered.setOnClickListener(this);
		tv_find_pass_word.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the fields that initView sets.
		if (v == btn_login) {
			if (Judge()) {
				login();
			}
		} else if (v == tv_registered) {
			startActivity(new Intent(this, RegisteredActivity.class));
		} else if (v == tv_find_pass_word) {
			startActivity(new Intent(this, FindPassWordActivity.class));
		}
	}

	/**
	 * Checks run in order: empty phone, phone format, empty password. Only the first failure is
	 * shown and its field focused. Returns true only when all three pass, e.g. "13800000000" with
	 * any non-empty password.
	 */
	private boolean Judge() {
		boolean is = false;
		mobile = ed_phone.getText().toString();
		password = ed_pass_word.getText().toString();
		if (mobile.equals("")) {
			Helper.showToast(this, "请输入手机号");
			ed_phone.requestFocus();
		} else if (!Helper.isMobileNO(mobile)) {
			Helper.showToast(this, "请输入有效的手机号码");
			ed_phone.requestFocus();
		} else if (password.equals("")) {
			Helper.showToast(this, "请输入密码");
			ed_pass_word.requestFocus();
		} else {
			is = true;
		}
		return is;
	}

	private void login() {

		// Reads the stored push token, with an empty string as the default.
		String mobile_token = SPFUtil.getValue(this, "HappyFreightCar", "pushToken", "");
		String Parameter;
		try {
			JSONObject loginJson = new JSONObject();
			loginJson.put("mobile_token", mobile_token);
			loginJson.put("mobile", mobile);
			loginJson.put("password", password);
			loginJson.put("accountType", "11");
			// The body nests the fields under a "login" key, the same name passed as method below,
			// which Helper uses to find rsp_code in the reply.
			Parameter = new JSONObject().put("login", loginJson).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Without a body there is nothing to send, so the login stops here with no message to
			// the user.
			return;
		}

		Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "login", new RequestListener() {
			@Override
			public void onComplete(JSONObject result) {
				try {
					// onComplete runs only after rsp_code under "login" has been read as "1", so
					// this object is present here.
					JSONObject json = result.getJSONObject("login");
					UserInfo user = JSON.parseObject(json.toString(), UserInfo.class);
					SPFUtil.putValue(LoginActivity.this, "HappyFreightCar", "userId", user.getUserId());
					SPFUtil.putValue(LoginActivity.this, "HappyFreightCar", "token", user.getToken());
					SPFUtil.putValue(LoginActivity.this, "HappyFreightCar", "authentication", user.getAuthentication());
					SPFUtil.putValue(LoginActivity.this, "HappyFreightCar", "userPhone", mobile);
					SPFUtil.putValue(LoginActivity.this, "HappyFreightCar", "huanxin_password", password);
					SPFUtil.putValue(LoginActivity.this, "HappyFreightCar", "isLogin", "true");
					//登录环信
					EMChat.getInstance().login(mobile, password);
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// Finishing drops the login screen from the back stack, so pressing back on
					// the main screen does not return here.
					finish();
				} catch (JSONException e) {
					Helper.showToast(LoginActivity.this, e.getMessage().toString());
				}
			}

			// Helper has already shown a toast on every failure path, so nothing more is done.
			@Override
			public void onFail(String code) {
			}
		});
	}
}
