package com.zenrimex.android.sdk.ads.publish;

import com.zenrimex.android.sdk.ads.formats.YumiNativeAdView;

/**
 * The content of one native ad, shown in a YumiNativeAdView. The view hands it trackView() once when
 * first attached and onResume() each time it turns visible.
 */
public abstract class NativeContent {

    /**
     * Null until setNativeAdView is called, so subclasses must not rely on it earlier.
     */
    protected YumiNativeAdView nativeAdView;

    public void setNativeAdView(YumiNativeAdView view) {
        this.nativeAdView = view;
    }

    /**
     * Called once, when the view is first attached.
     */
    public abstract void trackView();

    /**
     * Called each time the view turns visible, so it may run many times.
     */
    public abstract void onResume();
}
