package com.zenrimex.android.sdk.ads.self.request;

import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * Loads an ad's markup (or its page URL) into the ad's web view.
 */
public class AdPreloader {

    /** Render type 9 is a video, played by InterstitialVideoView: nothing to load. */
    public static void preload(String html, int renderType, WebView webView) {
        // A null view or a video ad loads nothing.
        if (webView == null || renderType == 9) {
            return;
        }
        // Only http and https URLs are loaded as pages. Any other text is treated as markup.
        if (URLUtil.isNetworkUrl(html)) {
            webView.loadUrl(html);
        } else {
            // With a null base URL, relative links in the markup have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
