/*
 * Small static helpers: the window size scaled by a factor, opening a URL in an external viewer,
 * and filling a row with star images for a numeric score.
 */
package com.galrotro.happy_freight_car.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrotro.happy_freight_car.R;

/** 公用方法：屏幕尺寸、浏览器、星级 */
public class Utils {

	/** 窗口宽度乘以 scale */
	public static int getWindowsWidth(Activity activity, double scale) {
		// The cast truncates toward zero; e.g. a 1080-pixel width times 0.33 gives 356.
		return (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * scale);
	}

	/** 窗口高度乘以 scale */
	public static int getWindowsHeight(Activity activity, double scale) {
		return (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * scale);
	}

	/** 用浏览器打开网址 */
	public static void browseWeb(Context context, String url) {
		// startActivity is not wrapped here, so a URL that no installed app can handle throws.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 按评分画星星：整星最多5颗，小数部分分四档 */
	public static void setStars(Context context, LinearLayout layout, String score) {
		layout.removeAllViews();
		double count = Double.parseDouble(score);
		int m = (int) count;
		if (m > 5)
			m = 5;
		// n is the fractional part in hundredths. A score of "3.6" gives m = 3 and n = 60, which
		// draws three stars plus the third partial icon.
		int n = (int) ((count - m) * 100);
		for (int i = 0; i < m; i++) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.start_red);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 5, 0);
			img.setLayoutParams(params);
			layout.addView(img);
		}
		int res = 0;
		// A fraction below 0.01 gives n = 0, so no partial star is drawn.
		if (0 < n && n < 30) {
			res = R.drawable.icon_stars_red1;
		} else if (30 <= n && n < 50) {
			res = R.drawable.icon_stars_red2;
		} else if (50 <= n && n < 70) {
			res = R.drawable.icon_stars_red3;
		} else if (70 <= n && n < 100) {
			res = R.drawable.icon_stars_red4;
		}
		if (res != 0) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(res);
			layout.addView(img);
		}
	}
}
