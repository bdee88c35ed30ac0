package com.zenrimex.android.sdk.ads.publish;

/** Publisher switch: the app is the Google Play version. */
public final class YumiSettings {

    /**
     * Process-wide; false until the publisher calls setGooglePlayVersions(true).
     */
    private static boolean googlePlayVersions;

    private YumiSettings() {
    }

    /**
     * Affects every ad loaded after the call, not only later instances.
     */
    public static void setGooglePlayVersions(boolean googlePlay) {
        googlePlayVersions = googlePlay;
    }

    public static boolean isGooglePlayVersions() {
        return googlePlayVersions;
    }
}
