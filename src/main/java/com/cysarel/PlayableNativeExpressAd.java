/*
 * Builds HTML-based native ads from fetched material. Material whose type is not "html" is logged
 * and reported as a key error. Otherwise a view binder is wired so that it reports impressions and
 * disappearances to the ad. Unlike the rendered variant, no renderer has to be set first. Each
 * registered material is tagged with a random UUID, which also keys its tracked payload.
 */
package com.cysarel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cysarel.constants.StatusCode;
import com.cysarel.core.AdMaterial;
import com.cysarel.nativead.BaseNativeAd;
import com.cysarel.nativead.NativeAd;
import com.cysarel.nativead.NativeViewBinder;

import java.util.UUID;

public final class PlayableNativeExpressAd extends BaseNativeAd {
    public PlayableNativeExpressAd(Context context, String appid, String adunit) {
        super(context, appid, adunit);
    }

    @Override
    protected NativeAd createNativeAd(AdMaterial ad) {
        if (!ad.isHtml()) { // for judge type
            Log.e("NativeAd", "payload info was not NativeExpress Ad, please check you APP_ID and AD_UNIT_ID");
            notifyError(StatusCode.KEY_ERROR);
            return null;
        }

        final NativeViewBinder nativeViewBinder = new NativeViewBinder(this.contextRef.get());
        final NativeAd nativeAd = new NativeAd(ad, nativeViewBinder);

        nativeViewBinder.setViewListener(new NativeViewBinder.NativeViewListener() {
            @Override
            public void onViewStatusChanged(View view, int status) {
                // Status 2 is reported as an impression and status 3 as a disappearance; other
                // statuses are dropped.
                if (status == 2) {
                    nativeAd.notifyImpressed(view);
                } else if (status == 3) {
                    nativeAd.notifyDisappear(view);
                }
            }
        });

        return nativeAd;
    }

    @Override
    protected void registerAd(AdMaterial ad) {
        String id = UUID.randomUUID().toString();
        ad.setId(id);
        EventTracker.track(id, ad.getPayload());
    }
}
