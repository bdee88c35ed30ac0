package com.zenrimex.android.sdk.ads.layer;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public abstract class YumiBaseMediaLayer extends YumiBaseLayer {

    /** The request id the media factory hands to every cached layer. */
    protected String requestId;

    public YumiBaseMediaLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }

    /**
     * Overwrites any earlier id; passing null clears it.
     */
    public void setRID(String requestId) {
        this.requestId = requestId;
    }
}
