/*
 * Keeps process-wide state in a static singleton that onCreate sets: a list of activities meant to
 * be closed together, and plain fields through which screens pass images and a navigation flag to
 * one another. The fields are only stored and returned, so a screen that reads one relies on
 * another screen having set it first.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.galrotro.happy_freight_car.utils.SPFUtil;

import java.util.ArrayList;

/** 全局 Application：Activity 列表与页面之间传递的图片 */
public class MyApplication extends Application {
	/**
	 * Null until onCreate runs, which happens before any activity is created.
	 */
	private static MyApplication instance;
	/** 需要一起关闭的 Activity */
	public ArrayList<Activity> activityList = new ArrayList<Activity>();
	private Drawable cropDrawable;// 待裁剪的图片
	private Bitmap cropResultBitmap;// 裁剪结果
	private Bitmap pubBit;// 放大查看的图片
	/**
	 * An int that defaults to 0; the only value given a meaning is 1.
	 */
	private int tagIsGoWaybillActivity;// 1: 首页跳到运单页

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 第一次使用时创建配置文件
		if ("".equals(SPFUtil.getValue(this, SPFUtil.HappyFreightCar, "isOne", ""))) {
			SPFUtil.createFile(this);
		}
	}

	public Drawable getCropDrawable() {
		return cropDrawable;
	}

	public void setCropDrawable(Drawable cropDrawable) {
		this.cropDrawable = cropDrawable;
	}

	public Bitmap getCropResultBitmap() {
		return cropResultBitmap;
	}

	public void setCropResultBitmap(Bitmap cropResultBitmap) {
		this.cropResultBitmap = cropResultBitmap;
	}

	public Bitmap getPubBit() {
		return pubBit;
	}

	public void setPubBit(Bitmap pubBit) {
		this.pubBit = pubBit;
	}

	public int getTagIsGoWaybillActivity() {
		return tagIsGoWaybillActivity;
	}

	public void setTagIsGoWaybillActivity(int tagIsGoWaybillActivity) {
		this.tagIsGoWaybillActivity = tagIsGoWaybillActivity;
	}
}
