package com.zenrimex.android.sdk.ads.layer;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;

/** Base of the native layers; they take no LayerListener. */
public abstract class YumiBaseNativeLayer extends YumiBaseLayer {

    /**
     * Lacks the (Activity, YumiProviderBean, LayerListener) constructor that AdapterFactory
     * reflects.
     */
    public YumiBaseNativeLayer(Activity activity, YumiProviderBean provider) {
        super(activity, provider, null);
    }
}
