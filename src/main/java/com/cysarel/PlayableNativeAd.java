/*
 * Turns fetched ad material into a native ad that is drawn by a renderer the caller supplies, and
 * registers each material with the event tracker under a fresh random id. A renderer must be set
 * through setAdRender before material arrives. Material whose type is not "material" is logged and
 * reported as a key error instead of being built.
 */
package com.cysarel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cysarel.constants.StatusCode;
import com.cysarel.core.AdMaterial;
import com.cysarel.nativead.BaseNativeAd;
import com.cysarel.nativead.NativeAd;
import com.cysarel.nativead.NativeAdRender;
import com.cysarel.nativead.NativeViewBinder;

import java.util.UUID;

/**
 * 原生广告
 */
public final class PlayableNativeAd extends BaseNativeAd {
    private NativeAdRender adRender;

    public PlayableNativeAd(Context context, String appid, String adunit) {
        super(context, appid, adunit);
    }

    @Override
    protected NativeAd createNativeAd(AdMaterial ad) {
        // This check runs before the type check, so a missing renderer throws even for material
        // that would be rejected anyway.
        if (adRender == null) {
            throw new RuntimeException("Native Ad needs set up NativeAdRender.");
        }
        if (!ad.isMaterial()) { // for judge type
            Log.e("NativeAd", "payload info was not Native Ad, please check you APP_ID and AD_UNIT_ID");
            notifyError(StatusCode.KEY_ERROR);
            return null;
        }
        final NativeViewBinder nativeViewBinder = new NativeViewBinder(this.contextRef.get());
        final NativeAd nativeAd = new NativeAd(ad, adRender, nativeViewBinder);
        nativeViewBinder.setViewListener(new NativeViewBinder.NativeViewListener() {
            @Override
            public void onViewStatusChanged(View view, int status) {
                // Binder status 2 is reported as an impression and status 3 as a disappearance;
                // any other status is ignored.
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
        // The random UUID becomes the material's id and is also the key under which its payload is
        // tracked.
        String id = UUID.randomUUID().toString();
        ad.setId(id);
        EventTracker.track(id, ad.getPayload());
    }

    public void setAdRender(NativeAdRender adRender) {
        this.adRender = adRender;
    }
}
