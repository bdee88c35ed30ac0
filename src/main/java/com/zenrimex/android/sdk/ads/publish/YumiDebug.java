package com.zenrimex.android.sdk.ads.publish;

/** Publisher switch: debug mode (test endpoints, verbose logs). */
public final class YumiDebug {

    /**
     * Process-wide and false until setDebugMode is called.
     */
    private static boolean debugMode;

    private YumiDebug() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
