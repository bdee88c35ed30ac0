package com.zenrimex.android.sdk.ads.layer;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

/**
 * Base of every ad layer: one provider's ads shown in an activity. The factories create a layer and
 * call init() once.
 */
public abstract class YumiBaseLayer {

    /**
     * Keeps none of its arguments; subclasses store what they need.
     */
    public YumiBaseLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
    }

    /**
     * Called right after construction; an exception thrown here reaches the factory's caller.
     */
    public abstract void init();
}
