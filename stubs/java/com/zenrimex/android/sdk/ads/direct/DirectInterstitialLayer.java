// Stand-in: ad network layer (direct, interstitial); the network's own code is not part of this project.
package com.zenrimex.android.sdk.ads.direct;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseInterstitialLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public class DirectInterstitialLayer extends YumiBaseInterstitialLayer {

    public DirectInterstitialLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }

    @Override
    public void init() {
    }
}
