// Stand-in: ad network layer (API flow, interstitial); the network's own code is not part of this project.
package com.zenrimex.android.sdk.ads.api.ym;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.api.ApiInterstitialLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public class YmInterstitialLayer extends ApiInterstitialLayer {

    public YmInterstitialLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }

    @Override
    public void init() {
    }
}
