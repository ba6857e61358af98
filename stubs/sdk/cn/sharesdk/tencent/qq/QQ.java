package cn.sharesdk.tencent.qq;

/**
 * ShareSDK 平台类的替身：只有平台名称。
 */
public class QQ {
	/**
	 * Not final, unlike ShareSDK's constant.
	 */
	public static String NAME = "QQ";
}
