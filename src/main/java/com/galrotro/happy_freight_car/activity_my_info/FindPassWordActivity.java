/*
 * Resets a password by mobile number: one button asks the server to send a validation code, and
 * the other posts the number, the code and the new password. After a code send succeeds, a
 * Handler-driven countdown disables the code button and shows the seconds left; time, handler and
 * mRunnable hold that countdown's state across ticks. onDestroy removes any pending tick. A
 * completed reset closes the screen.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.view.SAutoBgButton;

import org.json.JSONObject;

/**
 * 找回密码
 * */
public class FindPassWordActivity extends Activity implements View.OnClickListener{
	
	private EditText et_phone, et_code, et_password;
	private SAutoBgButton btn_getCode, btn_finish;
	/**
	 * Seconds left in the countdown; it counts down from 60 and is set back to 60 when it reaches
	 * 0.
	 */
	private int time = 60;
	private Handler handler;
	private Runnable mRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_word);
		setTitle();
		initView();
	}
	
	// 标题
	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("找回密码");
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_getCode = (SAutoBgButton) findViewById(R.id.btn_getCode);
		btn_getCode.setOnClickListener(this);
		
		et_password = (EditText) findViewById(R.id.et_password);
		
		btn_finish = (SAutoBgButton) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getCode:
			getVerificationCode();
			break;
			
		case R.id.btn_finish:
			requestFindPassword();
			break;

		default:
			break;
		}
	}
	
	//发送验证码
	private void getVerificationCode(){
		// Checks for an empty number, then the format via Helper.isMobileNO; either failure
		// toasts, focuses the phone field and sends nothing.
		try {
			String mobile = et_phone.getText().toString().trim();
			if(mobile==null || "".equals(mobile)){
				Helper.showToast(FindPassWordActivity.this, "请输入手机号码");
				et_phone.requestFocus();
			}else{
				if(!Helper.isMobileNO(mobile)){
					Helper.showToast(FindPassWordActivity.this, "请输入有效的手机号码");
					et_phone.requestFocus();
				}else{
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("mobile", mobile);
					JSONObject jsonObject2=new JSONObject();
					jsonObject2.put("sendValidateCode", jsonObject);
					String parameter = jsonObject2.toString();
					
					Helper.postJsonRequest(FindPassWordActivity.this, Constant.POST_URL, parameter, true, "sendValidateCode", new RequestListener() {

						@Override
						public void onFail(String code) {
							
						}

						@Override
						public void onComplete(JSONObject result) {
							Helper.showToast(FindPassWordActivity.this, "发送成功");
							// The countdown starts only once the server replies, not on the click
							// itself.
							countdownTime(); //开始倒计时
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取验证码等待时间
	private void countdownTime() {
		// A new Handler and Runnable are made on each call; a countdown still running from an
		// earlier send is stopped first, so two loops never run together.
		if (handler != null) {
			handler.removeCallbacks(mRunnable);
		}
		handler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Trace: the first run shows 60 and leaves 59, and later runs one second apart
				// show 59 down to 1; the run after that finds 0, resets to 60 and re-enables the
				// button about 60 seconds after the start.
				if (time == 0) {
					time = 60;

					btn_getCode.setClickable(true);
					btn_getCode.setBackgroundResource(R.drawable.btn_greenblue_to_gray);
					btn_getCode.setText("  获取验证码  ");
					// No new post is made on this branch, so the loop ends here.
					handler.removeCallbacks(this);
					
				} else {
					// Clicks stay disabled on every tick, so no second code request can be sent
					// during the wait.
					btn_getCode.setClickable(false);
					btn_getCode.setBackgroundResource(R.drawable.btn_gray_corners);
					btn_getCode.setText("  重新获取"+time+"秒  ");
					time--;
					// 递归调用本runable对象，实现每隔一秒一次执行任务
					handler.postDelayed(mRunnable, 1000);
				}
			}
		};
		// The first tick runs without the one-second delay, so the button greys out at once.
		handler.post(mRunnable);// 执行的顺序排在它前面的消息执行完才会被调用
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending tick so the runnable does not touch the views after the activity is
		// gone; handler is still null if no code was ever sent.
		if (handler != null) {
			handler.removeCallbacks(mRunnable);
		}
	}
	
	//找回密码请求
	private void requestFindPassword(){
		try {
			// Fields are checked in screen order and the first failure stops with a toast and
			// focus on that field: phone present and valid, code present, password present, 6 to
			// 20 characters inclusive, and passing Helper.isLetterOrNO.
			String mobile = et_phone.getText().toString().trim();
			if(mobile==null || "".equals(mobile)){
				Helper.showToast(FindPassWordActivity.this, "请输入手机号码");
				et_phone.requestFocus();
			}else{
				if(!Helper.isMobileNO(mobile)){
					Helper.showToast(FindPassWordActivity.this, "请输入有效的手机号码");
					et_phone.requestFocus();
				}else{
					String validateCode = et_code.getText().toString().trim();
					if(validateCode == null || "".equals(validateCode)){
						Helper.showToast(FindPassWordActivity.this, "请输入验证码");
						et_code.requestFocus();
					}else{
						String password = et_password.getText().toString().trim();
						if(password == null || "".equals(password)){
							Helper.showToast(FindPassWordActivity.this, "请输入您的新密码");
							et_password.requestFocus();
						}else{
							// Length is measured on the trimmed text, so five letters padded with
							// spaces still fail.
							if(password.length()<6 || password.length()>20){
								Helper.showToast(FindPassWordActivity.this, "密码为6-20位字母与数字组合");
								et_password.requestFocus();
							}else{
								if(!Helper.isLetterOrNO(password)){
									Helper.showToast(FindPassWordActivity.this, "密码不能含有特殊字符");
									et_password.requestFocus();
								}else{
									JSONObject jsonObject=new JSONObject();
									jsonObject.put("mobile", mobile);
									jsonObject.put("validateCode", validateCode);
									jsonObject.put("password", password);
									jsonObject.put("userKind", "11");
									JSONObject jsonObject2=new JSONObject();
									jsonObject2.put("forgetPassword", jsonObject);
									String parameter = jsonObject2.toString();
									
									Helper.postJsonRequest(FindPassWordActivity.this, Constant.POST_URL, parameter, true, "forgetPassword", new RequestListener() {

										@Override
										public void onFail(String code) {
											
										}

										@Override
										public void onComplete(JSONObject result) {
											// Any completed reply is taken as success, and the
											// screen closes.
											Helper.showToast(FindPassWordActivity.this, "找回密码成功");
											finish();
										}
									});
								}
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			// A JSONException from building the body lands here and is only logged, so no request
			// is sent.
			e.printStackTrace();
		}
	}
}
