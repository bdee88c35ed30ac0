/*
 * An abstract interstitial layer that adds nothing to YumiBaseInterstitialLayer; its constructor
 * passes the activity, provider and listener straight to the base class.
 */
package com.zenrimex.android.sdk.ads.layer.api;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseInterstitialLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

/** Base of the API flow interstitial layers. */
public abstract class ApiInterstitialLayer extends YumiBaseInterstitialLayer {

    public ApiInterstitialLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }
}
