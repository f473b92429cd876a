/*
 * Bundles a named string setting into an immutable name and value pair, with factory methods that
 * pair each fixed attribute name with its value. The two platform factories differ only in the
 * platform string, and turnWait turns its timeout into decimal text.
 */
package com.alvavia.evostream;

public class WebRtcAttr {
	public static final String NAME_PUBLIC_KEY = "amplifi_tunnel_pub_key";
	public static final String NAME_PLATFORM = "amplifi_platform";
	public static final String NAME_FRIENDLY_NAME = "amplifi_friendly_name";
	public static final String NAME_TURN_WAIT = "amplifi_turn_wait";

	public static final String PLATFORM_ANDROID = "android";
	public static final String PLATFORM_ANDROID_TV = "android-tv";

	public final String name;
	public final String value;

	public WebRtcAttr(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static WebRtcAttr androidPlatform() {
		return new WebRtcAttr(NAME_PLATFORM, PLATFORM_ANDROID);
	}

	public static WebRtcAttr androidTvPlatform() {
		return new WebRtcAttr(NAME_PLATFORM, PLATFORM_ANDROID_TV);
	}

	public static WebRtcAttr friendlyName(String name) {
		return new WebRtcAttr(NAME_FRIENDLY_NAME, name);
	}

	/**
	 * The value is the plain decimal text of the timeout, so 5000 becomes "5000" and a negative
	 * timeout keeps its minus sign.
	 */
	public static WebRtcAttr turnWait(long timeout) {
		return new WebRtcAttr(NAME_TURN_WAIT, Long.toString(timeout));
	}

	public static WebRtcAttr publicKey(String key) {
		return new WebRtcAttr(NAME_PUBLIC_KEY, key);
	}
}
