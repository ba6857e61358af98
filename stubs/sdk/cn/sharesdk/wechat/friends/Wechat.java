package cn.sharesdk.wechat.friends;

/**
 * ShareSDK 平台类的替身：只有平台名称。
 */
public class Wechat {
	/**
	 * Not final, unlike ShareSDK's constant.
	 */
	public static String NAME = "Wechat";
}
