package com.zenrimex.android.sdk.ads.self.provider;

/**
 * Where the self-served ad request goes.
 */
public class AdSdkProvider {

    public static class AdSdkInstance {

        private static final String REQUEST_URL = "https://ssp.mediation.example/api/ad";

        /** The request URL. */
        public static String getRequestUrl() {
            // A constant; nothing here changes it at runtime.
            return REQUEST_URL;
        }
    }
}
