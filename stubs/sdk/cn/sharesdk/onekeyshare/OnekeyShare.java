package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * ShareSDK 一键分享的替身：show() 把分享记入 shared（平台、标题、链接），并回调分享成功。
 */
public class OnekeyShare {
	public static final List<String[]> shared = new ArrayList<String[]>();
	private String title, url, platform;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Records the share and reports success at once instead of showing ShareSDK's share UI;
	 * setters with empty bodies ignore their values.
	 */
	public void show(Context context) {
		shared.add(new String[]{platform, title, url});
		if (callback != null) {
			callback.onComplete(new Platform(platform), 0, new HashMap<String, Object>());
		}
	}
}
