/*
 * Callbacks for one interstitial's load, show, click and dismiss events; the five outcome
 * callbacks carry a message, while click and dismiss carry none.
 */
package com.zenrimex.android.sdk.ads.self.ads.interstitial;

/**
 * The publisher's callbacks for one {@link InterstitialAD}.
 */
public interface InterstitialListener {

    void onPrepared(String msg);

    void onRequested(String msg);

    void onRequestFailed(String msg);

    void onShown(String msg);

    void onShowFailed(String msg);

    void onClick();

    void onDismissed();
}
