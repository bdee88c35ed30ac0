package com.zenrimex.android.sdk.ads.self.module.resolver;

import android.view.View;

import com.zenrimex.android.sdk.ads.self.ui.AdView;
import com.zenrimex.android.sdk.ads.utils.network.AdRequestCallback;
import com.zenrimex.android.sdk.ads.utils.network.HttpRequest;

import java.util.Map;

/**
 * Click URLs of server-resolved ads (types 9 and 15): their macros take the click's place, and
 * the server resolves them to the real link.
 */
public class ResourceResolver {

    /** A point a native ad view does not know. */
    private static final float UNKNOWN = -999;

    /**
     * Always called with a non-null string.
     */
    public interface ResolveCallback {
        /** The server's answer, "" when there was none. */
        void onResolved(String response);
    }

    /** Fills the view's size and its last down and up points into the URL's macros. */
    public static String fillClickUrl(String clickUrl, AdView adView) {
        return fill(clickUrl, adView, adView.getLastDownArea(), adView.getLastTouchArea());
    }

    /** A native ad view records no touches: its points are unknown (-999). */
    public static String fillNativeClickUrl(String clickUrl, View clickView) {
        float[] unknown = {UNKNOWN, UNKNOWN};
        return fill(clickUrl, clickView, unknown, unknown);
    }

    private static String fill(String clickUrl, View view, float[] down, float[] up) {
        // replace swaps every occurrence of a macro. Points are truncated toward zero, e.g. 12.7
        // gives "12" and -999.0 gives "-999".
        return clickUrl.replace("__WIDTH__", String.valueOf(view.getWidth()))
                .replace("__HEIGHT__", String.valueOf(view.getHeight()))
                .replace("__DOWN_X__", String.valueOf((int) down[0]))
                .replace("__DOWN_Y__", String.valueOf((int) down[1]))
                .replace("__UP_X__", String.valueOf((int) up[0]))
                .replace("__UP_Y__", String.valueOf((int) up[1]));
    }

    /** Fetches the click URL; the callback runs on the main thread. */
    public static void resolve(String clickUrl, final ResolveCallback callback) {
        HttpRequest.create(null, clickUrl, null, new AdRequestCallback() {
            @Override
            public void onResponse(Map<String, Object> response) {
                String body = HttpRequest.getBody(response);
                // An absent body becomes "", so callbacks never see null.
                callback.onResolved(body == null ? "" : body);
            }
        }).execute();
    }
}
