package cn.sharesdk.framework;

/**
 * ShareSDK 的替身：只带平台名称。
 */
public class Platform {
	private final String name;

	/**
	 * Concrete here; ShareSDK's Platform is abstract.
	 */
	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
