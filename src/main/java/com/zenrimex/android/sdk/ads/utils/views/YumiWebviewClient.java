package com.zenrimex.android.sdk.ads.utils.views;

import android.webkit.WebViewClient;

/**
 * The base client of the SDK's web views: pages load inside the view; the ad views' clients
 * extend it with their load and click handling.
 */
public class YumiWebviewClient extends WebViewClient {
}
