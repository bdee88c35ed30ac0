package com.zenrimex.android.sdk.ads.utils.network;

import java.util.Map;

/** Receives an HttpRequest's result on the main thread (see HttpRequest's keys). */
public interface AdRequestCallback {

    /**
     * Called once per request, failures included; then the code is -1 and the body null.
     */
    void onResponse(Map<String, Object> response);
}
