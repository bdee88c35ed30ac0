package com.cysarel.nativead;

/**
 * Told when a native ad request ends: with the loaded ad, or with a StatusCode's code and name.
 */
public interface NativeAdLoadListener {
    void onNativeAdLoaded(NativeAd nativeAd);

    /**
     * reason is the StatusCode's name, so branch on errorCode when handling a failure.
     */
    void onNativeAdFailed(int errorCode, String reason);
}
