package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK 的替身：不连接任何分享平台。
 */
public class ShareSDK {
	/**
	 * Does nothing, unlike ShareSDK, which initializes the SDK.
	 */
	public static void initSDK(Context context, String appKey) {
	}
}
