package cn.sharesdk.tencent.qzone;

/**
 * ShareSDK 平台类的替身：只有平台名称。
 */
public class QZone {
	/**
	 * Not final, unlike ShareSDK's constant.
	 */
	public static String NAME = "QZone";
}
