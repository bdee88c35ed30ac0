package com.zenrimex.android.sdk.ads.adapter.loop;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseNativeLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

/** Test-side native adapter, at the name NativeAdapterFactory builds for provider "Loop" (request type 1). */
public class LoopNativeAdapter extends YumiBaseNativeLayer {
    /**
     * Set by init, so a test can tell that the adapter the factory built was initialised.
     */
    public boolean inited;

    public LoopNativeAdapter(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider);
    }

    @Override
    public void init() {
        inited = true;
    }
}
