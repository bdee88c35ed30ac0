// Stand-in: ad network layer (direct, native); the network's own code is not part of this project.
package com.zenrimex.android.sdk.ads.direct;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseNativeLayer;

public class DirectNativeLayer extends YumiBaseNativeLayer {

    public DirectNativeLayer(Activity activity, YumiProviderBean provider) {
        super(activity, provider);
    }

    @Override
    public void init() {
    }
}
