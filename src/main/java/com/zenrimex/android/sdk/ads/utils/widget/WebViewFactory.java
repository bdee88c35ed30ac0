package com.zenrimex.android.sdk.ads.utils.widget;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.self.ui.AdView;

public final class WebViewFactory {

    private WebViewFactory() {
    }

    /** An {@link AdView} set up for ad pages: scripts, DOM storage, local (cached) files, transparent. */
    public static WebView createWebView(Activity activity) {
        AdView webView = new AdView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Transparent, so whatever lies behind the view shows where the page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        return webView;
    }
}
