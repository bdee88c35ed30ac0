/*
 * Banner base layer that adds nothing to YumiBaseLayer and passes the activity, provider and
 * listener straight to its constructor.
 */
package com.zenrimex.android.sdk.ads.layer;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public abstract class YumiBaseBannerLayer extends YumiBaseLayer {

    public YumiBaseBannerLayer(Activity activity, YumiProviderBean provider, LayerListener listener) {
        super(activity, provider, listener);
    }
}
