package com.cysarel;

/**
 * Events of a presented ad.
 */
public interface PlayLoadingListener {
    void onVideoStart();

    void onVideoFinished();

    void onLandingPageInstallBtnClicked();

    /**
     * errorCode is a StatusCode code and reason its enum name.
     */
    void onAdsError(int errorCode, String reason);

    void onAdClosed();
}
