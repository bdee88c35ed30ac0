// Stand-in: ad network layer (API flow, banner); the network's own code is not part of this project.
package com.zenrimex.android.sdk.ads.api.ym;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.api.ApiBannerLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public class YmBannerLayer extends ApiBannerLayer {

    public YmBannerLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }

    @Override
    public void init() {
    }
}
