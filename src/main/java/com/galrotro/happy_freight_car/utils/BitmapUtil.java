/*
 * Scales a bitmap down to fit a box while keeping its aspect ratio.
 */
package com.galrotro.happy_freight_car.utils;

import android.graphics.Bitmap;

/** 图片处理 */
public class BitmapUtil {

	/** 按比例缩小到 w x h 以内 */
	public static Bitmap getBitmap(Bitmap bitmap, int w, int h) {
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Images that already fit are returned unchanged, never enlarged; e.g. 800x600 into
		// 400x400 gives scale 0.5 and a 400x300 result.
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
	}
}
