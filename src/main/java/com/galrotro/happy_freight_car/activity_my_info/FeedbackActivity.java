/*
 * Collects free-text feedback and posts it, together with the stored token and user id, as an
 * addFeedback request. A click on the submit button builds the body and sends it, and the rsp_code
 * in the reply decides which toast is shown.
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
import com.galrotro.happy_freight_car.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * */
public class FeedbackActivity extends Activity implements View.OnClickListener{
    SAutoBgButton btn_up_feedback;
    EditText et_content;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle();
		initView();
	}
	
	// 标题
	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("意见反馈");
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 初始化控件
	private void initView(){
		btn_up_feedback = (SAutoBgButton) findViewById(R.id.btn_up_feedback);
		et_content=(EditText) findViewById(R.id.et_content);
		btn_up_feedback.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// Compares the view object itself rather than its id, so only the button found in initView
		// triggers a send.
		if(v==btn_up_feedback){
			RequestFeedback();
		}
		
	}
	
	private void RequestFeedback(){
		String token=SPFUtil.getValue(this,"HappyFreightCar","token","");
		String userId=SPFUtil.getValue(this,"HappyFreightCar","userId","");
		String content=et_content.getText().toString().trim();
		// The input is trimmed first, so text made only of spaces counts as empty and is not sent.
		if(content.equals("")){
		   Helper.showToast(this,"请输入反馈意见");
		}else{
			String Parameter;
			try {
				// 用JSONObject组装参数，以便正确转义输入内容
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("token", token);
				jsonObject.put("userId", userId);
				jsonObject.put("content", content);
				JSONObject jsonObject2=new JSONObject();
				jsonObject2.put("addFeedback", jsonObject);
				Parameter=jsonObject2.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				// If the body cannot be built, nothing is sent; Parameter is assigned only on
				// success, so this return also satisfies Java's definite-assignment rule for the
				// call below.
				return;
			}
			Helper.postJsonRequest(FeedbackActivity.this,Constant.POST_URL, Parameter, true, "addFeedback", new RequestListener() {
				
				@Override
				public void onFail(String code) {
					
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					try {
						// Only rsp_code "1" under the addFeedback key counts as success; any other
						// code gives the failure toast, a missing key is only logged, and the
						// screen stays open either way.
						if(result.getJSONObject("addFeedback").getString("rsp_code").equals("1")){
						    Helper.showToast(FeedbackActivity.this, "提交成功");
						}else{
							Helper.showToast(FeedbackActivity.this, "提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}
		
		
	}
	
	
}
