/*
 * Holds static SDK identity, namely a fixed version string and a settable user agent, plus
 * per-ad-type on/off switches that isFeatureEnabled reads by numeric type code.
 */
package com.zenrimex.android.sdk.ads.config;

/**
 * Advertising SDK info
 */
public final class SdkInfo {

	/**
	 * Stays empty until setUserAgent is called.
	 */
	private static String userAgent = "";

	public static String getSdkVersion() {
		return "3.6.3";
	}

	public static String getPlatformVersion() {
		// Example: version 3.6.3 gives "android3.6.3", with no separator.
		return "android" + getSdkVersion();
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String userAgent) {
		SdkInfo.userAgent = userAgent;
	}

	/*----------在线控制开关------------------*/
	public static boolean interstitialEnabled = false;
	public static boolean bannerEnabled = false;
	public static boolean videoEnabled = false;
	public static boolean nativeEnabled = false;

	/**
	 * Type codes map as 1 video, 3 native, 4 interstitial and 5 banner, and any other code, such
	 * as 2, yields false; since every switch starts false, each type reads disabled until its flag
	 * is set.
	 */
	public static boolean isFeatureEnabled(int adType) {
		boolean isEnabled = false;
		switch (adType) {
		case 1:
			isEnabled = videoEnabled;
			break;
		case 3:
			isEnabled = nativeEnabled;
			break;
		case 4:
			isEnabled = interstitialEnabled;
			break;
		case 5:
			isEnabled = bannerEnabled;
			break;
		default:
			break;
		}

		return isEnabled;
	}

}
