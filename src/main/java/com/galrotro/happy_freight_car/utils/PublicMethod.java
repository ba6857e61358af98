/*
 * Shared helpers that read the login token and user id from SPFUtil and send JSON requests through
 * Helper to Constant.POST_URL. One helper checks whether a feature is open and calls back only
 * when it is. One formats a metre distance for display. One sends a phone notice to another user
 * and ignores the reply. The request helpers wrap their fields in an object named after the
 * action, which is also passed to Helper as the request name.
 */
package com.galrotro.happy_freight_car.utils;

import android.content.Context;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**提供公用的方法
*<p>
	 */
public class PublicMethod {
	
	/**
	*<p>
	* 财务认证判断
	*
	*@param context
	*@param message 没认证提示信息
	*@param isShow 是不是显示消息， false为不显示
	*@param listener 认证了回调
		 */
	public static void queryAuthentication(final Context context, final String message, final boolean isShow, final RequestListener listener){
		// A cached "1" under "authentication" skips the network check and calls the listener at
		// once with null.
		if("1".equals(SPFUtil.getValue(context, SPFUtil.HappyFreightCar, "authentication", "0"))){
			listener.onComplete(null);
		}else{
			//查询功能是否开通
			try {
				JSONObject getRule = new JSONObject();
				getRule.put("userId", SPFUtil.getValue(context, SPFUtil.HappyFreightCar, "userId", ""));
				getRule.put("token", SPFUtil.getValue(context, SPFUtil.HappyFreightCar, "token", ""));
				JSONObject json = new JSONObject();
				json.put("getRule", getRule);
				String parameter = json.toString();
				// The reply is read as {"getRule":{"rule":...}}. Only a rule of "1" reaches the
				// caller's listener. Other rules show the message when isShow is true. A failed
				// request calls nothing.
				Helper.postJsonRequest(context, Constant.POST_URL, parameter, false, "getRule",
						new RequestListener() {
							@Override
							public void onComplete(JSONObject result) {
								try {
									String rule = result.getJSONObject("getRule").getString("rule");
									if("1".equals(rule)){
										listener.onComplete(null);
									}else{
										if(isShow){
											Helper.showToast(context, message);
										}
									}
								} catch (JSONException e) {
									// A reply without the expected keys lands here and is shown as
									// a dialog instead of reaching the listener.
									Helper.showDialog(context, e.getMessage().toString(), false);
								}
							}

							@Override
							public void onFail(String code) {

							}
						});
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 保留两位小数的公式
	 *@param str_mileages
	 */
	public static String formatMileage(String str_mileages){
		String miles = "0公里";
		DecimalFormat df = new DecimalFormat("0.00");
		// Null or empty input keeps "0公里". Text that is not a number throws NumberFormatException
		// from parseDouble.
		if(str_mileages != null && !"".equals(str_mileages)){
			double mileages = Double.parseDouble(str_mileages);
			// The input is in metres. For example, "850.7" becomes "850米" by truncating to int,
			// and "12340" becomes 12.34 km, printed as "12.34公里".
			if(mileages < 1000){
				miles = ((int)mileages)+"米";
			}else{
				double mile = (mileages/1000);
				miles = df.format(mile)+"公里";
			}
		}
		return miles;
	}
	
	
	/**
	 * 发送推送给对方
	 *@param context
	 *@param touser
	 */
	public static void callPhonePush(Context context,String touser){
		try {
			JSONObject sendPhoneInfo = new JSONObject();
			sendPhoneInfo.put("token", SPFUtil.getValue(context, SPFUtil.HappyFreightCar, "token", ""));
			sendPhoneInfo.put("user", SPFUtil.getValue(context, SPFUtil.HappyFreightCar, "userId", ""));
			sendPhoneInfo.put("touser", touser);
			JSONObject json = new JSONObject();
			json.put("sendPhoneInfo", sendPhoneInfo);
			String parameter = json.toString();
			// The reply is ignored: both callbacks are empty, so the caller gets no success or
			// failure signal.
			Helper.postJsonRequest(context, Constant.POST_URL, parameter, false, "sendPhoneInfo",
					new RequestListener() {
						@Override
						public void onComplete(JSONObject result) {
						}

						@Override
						public void onFail(String code) {

						}
					});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
