package cn.sharesdk.tencent.weibo;

/**
 * ShareSDK 平台类的替身：只有平台名称。
 */
public class TencentWeibo {
	/**
	 * Not final, unlike ShareSDK's constant.
	 */
	public static String NAME = "TencentWeibo";
}
