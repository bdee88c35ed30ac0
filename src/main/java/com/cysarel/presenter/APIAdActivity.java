/*
 * Shows an API-delivered ad page in the inherited WebView, loading a local file when the ad has a
 * video page path and the remote URL when it does not. Page JavaScript calls back through a bridge
 * registered as ZPLAYAds: a close request reports the closed event and finishes, and an install
 * request reports the install click. hasSendAdCloseEvent keeps the closed event to a single
 * report, with onDestroy sending it if the bridge never did.
 */
package com.cysarel.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cysarel.AdEventReporter;
import com.cysarel.constants.StatusCode;

import java.lang.ref.WeakReference;

public class APIAdActivity extends BaseWebActivity {
    /**
     * Weak handle to the most recently created instance, replaced in each onCreate, so other code
     * can reach it without keeping a finished activity alive.
     */
    public static WeakReference<APIAdActivity> WEAK_INSTANCE = new WeakReference<>(null);

    boolean hasSendAdCloseEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WEAK_INSTANCE = new WeakReference<>(this);
    }

    @Override
    protected void onCreated() {
        mLoadingView.setVisibility(View.VISIBLE);

        // An empty path means there is no local copy, so the remote URL is used; otherwise the
        // path is turned into a file URL.
        if (TextUtils.isEmpty(mAdsResponse.getVideoPagePath())) {
            //load online
            mWebview.loadUrl(mAdsResponse.getVideoPageUrl());
        } else {
            mWebview.loadUrl("file://" + mAdsResponse.getVideoPagePath());
        }
    }

    @Override
    void onPageFinished(String url) {
        mLoadingView.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_START);
    }

    @Override
    void onForceCloseButtonClicked() {
    }

    @Override
    void onCloseButtonClicked() {
    }

    private void notifyAdClosed() {
        hasSendAdCloseEvent = true;
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_CLOSED);
    }

    @Override
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<Object, String>(new AdJsBridge(), "ZPLAYAds");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!hasSendAdCloseEvent){
            notifyAdClosed();
        }
    }

    private class AdJsBridge {
        @JavascriptInterface
        public void onCloseSelected() {
            // Bridge methods are not called on the main thread, so the report and finish are
            // posted to the WebView's thread.
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    notifyAdClosed();
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void onInstallSelected() {
            AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
        }
    }
}
