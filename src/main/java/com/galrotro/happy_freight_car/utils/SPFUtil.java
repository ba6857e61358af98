/*
 * Reads and writes app-wide settings as strings in a private SharedPreferences file. Callers pass
 * HappyFreightCar as the file name. createFile writes the default value of every known key in one
 * commit. putValue and getValue then read or replace single keys. Values such as login state and
 * authentication are kept as "0"/"1" or "true"/"false" strings, not booleans.
 */
package com.galrotro.happy_freight_car.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局变量操作类
 * 使用SharedPreferences存储
 * 
 */
public class SPFUtil {
	public static final String HappyFreightCar = "HappyFreightCar";//SharedPreferences文件名
	
	/** 创建文件 */
	public static void createFile(Context c){
		System.out.println("创建文本");
		// Every key is overwritten with its default, so calling this again resets the saved login,
		// token and state.
		SharedPreferences spf = c.getSharedPreferences(HappyFreightCar, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = spf.edit();
		//是否是第一次用
		e.putString("isOne","false");
		//手机唯一值
		e.putString("token", "");
		//个推
		e.putString("pushToken", "3652");
		//是否是登录状态
		e.putString("isLogin", "false");
		//登录账号
		e.putString("userId", "" );
		//登录密码
		e.putString("password", "");
		//是否完善信息
		e.putString("isPerfectInformation", "0" );
		//手机号码
		e.putString("userPhone", "");
		//头像
		e.putString("userAvatar", "");
		//车数量
		e.putString("truckCount", "0");
		//环信
		e.putString("huanxin_password", "");
		//认证 0未认证，1已认证
		e.putString("authentication", "0");
		//车状态
		e.putString("carState", "1");
		//是否发布过车源 0未发布，1已发布
		e.putString("isPublish", "0");
		//GPS打开的标签 0为未打开，1为打开
		e.putString("tagGPSIsOpen", "0");
		//地图界面的在哪个页面  用来判断地图返回跳转哪个页面
		e.putString("truckpadroneId", "0");
		//收藏运单的ID
		e.putString("waibillId", "0");
		//需要支付运费的时间
		e.putString("time", "0");
		// commit writes synchronously, so the defaults can be read as soon as this returns.
		e.commit();
	}

	public static Boolean putValue(Context c, String fileName,String key, String value){
		SharedPreferences spf = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = spf.edit();
		e.putString(key, value);
		// Returns commit's result: true when the new value was written to storage.
		return e.commit();
	}
	public static String getValue(Context c, String fileName,String key, String defaultValue){
		SharedPreferences spf = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		System.out.println("Key："+key);
		// A key that was never written returns defaultValue. Every read also prints the key to
		// standard output.
		return spf.getString(key, defaultValue);
	}
}
