package cn.sharesdk.sina.weibo;

/**
 * ShareSDK 平台类的替身：只有平台名称。
 */
public class SinaWeibo {
	/**
	 * Not final, unlike ShareSDK's constant.
	 */
	public static String NAME = "SinaWeibo";
}
