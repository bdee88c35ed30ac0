/*
 * Supplies endpoint URLs for templates, bid configuration and reporting, switching each to a
 * separate host whenever YumiDebug reports debug mode. A report URL set through setReportBaseUrl
 * takes precedence over both report defaults.
 */
package com.zenrimex.android.sdk.ads.config;

import com.zenrimex.android.sdk.ads.publish.YumiDebug;

/**
 * API endpoint URLs
 */
public final class ApiUrls {
	
	/**
	 * Empty means no override is set.
	 */
	private static String reportBaseUrl = "";
	
	public static void setReportBaseUrl(String reportBaseUrl) {
		ApiUrls.reportBaseUrl = reportBaseUrl;
	}
	
	public final static String getTemplateUrl() {
		if (YumiDebug.isDebugMode()) {
			return "https://config-tell.mediation.example/template";
		} else {
			return "https://tell.mediation.example/template";
		}
	}

	public final static String getBidConfigUrl() {
		if (YumiDebug.isDebugMode()) {
			return "https://config-tell.mediation.example/config/bid-sdk";
		} else {
			return "https://tell.mediation.example/config/bid-sdk";
		}
	}
	
	public final static String getReportUrl() {
		// Null and empty both fall back to the built-in report URL, so passing either to
		// setReportBaseUrl clears an earlier override.
		boolean hasCustomReportUrl = !(reportBaseUrl == null || "".equals(reportBaseUrl));

		if (YumiDebug.isDebugMode()) {
			// A custom report URL wins even in debug mode.
			return hasCustomReportUrl ? reportBaseUrl
					: "https://config-tell.mediation.example/api/2.0/mediation/report.php";
		} else {
			return hasCustomReportUrl ? reportBaseUrl
					: "https://tracker1.mediation.example/api/2.0/mediation/report.php";
		}
	}

}
