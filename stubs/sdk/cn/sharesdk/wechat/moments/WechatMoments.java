package cn.sharesdk.wechat.moments;

/**
 * ShareSDK 平台类的替身：只有平台名称。
 */
public class WechatMoments {
	/**
	 * Not final, unlike ShareSDK's constant.
	 */
	public static String NAME = "WechatMoments";
}
