/*
 * Shows a non-playable web ad. onCreate loads the page (local file path before remote URL) and
 * reports the presentation, and each finished page load shows the close button and sends the
 * video-start status. Closing sends the reward status unless the ad is interstitial, then the
 * closed status; onDestroy sends the dismissal and closed status only if no close was sent. The
 * page's install callback arrives on the bridge thread and is posted to the UI thread.
 */
package com.cysarel.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cysarel.AdEventReporter;
import com.cysarel.constants.StatusCode;

public class WebActivity extends BaseWebActivity {
    private boolean hasSendAdCloseEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mAdsResponse.getVideoPagePath())) {
            mWebview.loadUrl(mAdsResponse.getVideoPageUrl());
        } else {
            mWebview.loadUrl("file://" + mAdsResponse.getVideoPagePath());
        }
        reportAdPresent();
    }

    @Override
    void onPageFinished(String url) {
        // This runs for every finished URL, so each page load sends another video-start status.
        mLoadingView.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        showCloseButton("", true);
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_START);
    }

    /**
     * A forced close does nothing for this ad type.
     */
    @Override
    void onForceCloseButtonClicked() {
    }

    @Override
    void onCloseButtonClicked() {
        boolean isInterstitial = mAdsResponse.isInterstitial();
        // Interstitials close without the reward status.
        if (isInterstitial) {
            notifyAdClosed();
        } else {
            notifyAdRewarded();
        }
        reportLandingPageDismissed(null);
        finish();
    }

    private void notifyAdRewarded() {
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_SUCCESSFUL);
        notifyAdClosed();
    }

    private void notifyAdClosed() {
        hasSendAdCloseEvent = true;
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_CLOSED);
    }

    @Override
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<Object, String>(new WebJsBridge(), "ZPLAYAds");
    }

    private class WebJsBridge {
        @JavascriptInterface
        public void onInstallSelected() {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    actionInstall();
                }
            });
        }
    }

    private void actionInstall() {
        reportVideoPageClicked();
        startInstall();
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers any exit that did not go through onCloseButtonClicked.
        if (!hasSendAdCloseEvent) {
            reportLandingPageDismissed(null);
            notifyAdClosed();
        }
    }
}
