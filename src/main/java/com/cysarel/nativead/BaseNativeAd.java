/*
 * Loads one native ad for an app and ad-unit pair and hands the result to a NativeAdLoadListener.
 * loadAd checks its inputs and builds a request URL, then queues a NativeVideoRequest. The shared
 * responseCallback turns the returned AdMaterial into a NativeAd through the subclass's
 * createNativeAd. It then reports the NativeAd to the listener and calls registerAd. Failures at
 * any step go to the same listener's onNativeAdFailed with a StatusCode.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cysarel.CysaRel;
import com.cysarel.constants.StatusCode;
import com.cysarel.core.AdMaterial;
import com.cysarel.http.RequestError;
import com.cysarel.http.Response;
import com.cysarel.net.ImageCacheManager;
import com.cysarel.net.request.NativeVideoRequest;

import java.lang.ref.WeakReference;

public abstract class BaseNativeAd {
    private String appId;
    private String channelId;
    private String unitId;

    protected CysaRel cysaRel;

    protected WeakReference<Context> contextRef;
    private NativeAdLoadListener loadListener;
    private Response.ResponseListener<AdMaterial> responseCallback;

    public BaseNativeAd(Context context, String appId, String unitId) {
        // The context is held weakly, so an Activity passed here can still be collected; loadAd
        // therefore has to check it again before each request.
        this.contextRef = new WeakReference<Context>(context);
        this.appId = appId;
        this.unitId = unitId;
        cysaRel = CysaRel.init(context, appId);
        // One callback is built per instance and reused by every loadAd call, so it always reports
        // to the listener that is current when the response arrives, not the one set at request
        // time.
        responseCallback = new Response.ResponseListener<AdMaterial>() {
            @Override
            public void onResponse(AdMaterial material) {
                NativeAd ad = createNativeAd(material);
                // A null NativeAd from createNativeAd is dropped: neither the loaded nor the
                // failed callback fires, and registerAd is skipped.
                if (ad != null) {
                    if (loadListener != null) {
                        loadListener.onNativeAdLoaded(ad);
                    }
                    // registerAd runs after the listener callback, so subclass registration sees
                    // the ad only once the caller has already received it.
                    registerAd(material);
                }
            }
        };
    }

    protected abstract void registerAd(AdMaterial material);

    protected abstract NativeAd createNativeAd(AdMaterial adData);

    /**
     * The channel id is kept for the next request URL and also forwarded to the shared CysaRel
     * instance; a value set after loadAd only affects later loads.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        if (cysaRel != null) {
            cysaRel.setChannelId(channelId);
        }
    }

    /**
     * loadAd有两个附加条件，调用前，Context不能为空，且loadListener不能为空
     */
    public void loadAd() {
        // Checked first because every later failure path reports through loadListener; without a
        // listener the call only logs.
        if (loadListener == null) {
            Log.e("NativeAd", "Native ad need a NativeAdLoadListener.");
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            Log.w("NativeAd", "context was not available, load native ad error.");
            loadListener.onNativeAdFailed(StatusCode.CONTEXT_UNINITIALIZED.code, StatusCode.CONTEXT_UNINITIALIZED.toString());
            return;
        }

        // Both ids are required; a null or empty value fails here before any URL is built.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            Log.w("NativeAd", "load native ad failed, please check APP_ID or AD_UNIT_ID");
            loadListener.onNativeAdFailed(StatusCode.REQUEST_PARAMS_ERROR.code, StatusCode.REQUEST_PARAMS_ERROR.toString());
            return;
        }

        String requestUrl = ImageCacheManager.buildRequestUrl(context, appId, unitId, "user", channelId);
        // An empty URL from buildRequestUrl is reported as a parameter error, the same code as
        // missing ids.
        if (!TextUtils.isEmpty(requestUrl)) {
            NativeVideoRequest request = new NativeVideoRequest(requestUrl, responseCallback,
                    new Response.ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(RequestError error) {
                            loadListener.onNativeAdFailed(error.statusCode.code, error.statusCode.toString());
                        }
                    }
            );
            // The request runs asynchronously on the queue; the result arrives later through
            // responseCallback or the error listener below.
            ImageCacheManager.getRequestQueue(context).add(request);
        } else {
            Log.w("NativeAd", "load native ad failed, cannot got enough information.");
            loadListener.onNativeAdFailed(StatusCode.REQUEST_PARAMS_ERROR.code, StatusCode.REQUEST_PARAMS_ERROR.toString());
        }
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.loadListener = listener;
    }


    /**
     * Lets subclasses report a failure, such as a rejected AdMaterial, through the same listener;
     * it does nothing when no listener is set.
     */
    protected void notifyError(StatusCode status) {
        if (loadListener != null) {
            loadListener.onNativeAdFailed(status.code, status.toString());
        }
    }
}
