// Stand-in: ad network layer (API flow, interstitial); the network's own code is not part of this project.
package com.zenrimex.android.sdk.ads.api.zeta;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.api.ApiInterstitialLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public class ZetaInterstitialLayer extends ApiInterstitialLayer {

    public ZetaInterstitialLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }

    @Override
    public void init() {
    }
}
