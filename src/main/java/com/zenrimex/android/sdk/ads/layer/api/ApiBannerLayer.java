/*
 * Adds no members of its own, so API flow banner layers get all their behaviour from
 * YumiBaseBannerLayer, with activity, provider and listener passed on unchanged.
 */
package com.zenrimex.android.sdk.ads.layer.api;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseBannerLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

/** Base of the API flow banner layers. */
public abstract class ApiBannerLayer extends YumiBaseBannerLayer {

    public ApiBannerLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }
}
