/*
 * Thin wrappers over android.util.Log at five levels, each doing nothing unless its last argument
 * is true. The _s variants only forward to the plain ones, and one e_s overload also passes a
 * Throwable so that its stack trace is logged.
 */
package com.zenrimex.android.sdk.ads.utils;

import android.util.Log;

/**
 * SDK log output. Each call carries its own on/off switch; the {@code _s} forms are the SDK-internal
 * channel and log the same way.
 */
public final class ZplayDebug {

    private ZplayDebug() {
    }

    public static void v(String tag, String msg, boolean onoff) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        if (onoff) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, boolean onoff) {
        if (onoff) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, boolean onoff) {
        if (onoff) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, boolean onoff) {
        if (onoff) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean onoff) {
        if (onoff) Log.e(tag, String.valueOf(msg));
    }

    public static void v_s(String tag, String msg, boolean onoff) {
        v(tag, msg, onoff);
    }

    public static void d_s(String tag, String msg, boolean onoff) {
        d(tag, msg, onoff);
    }

    public static void i_s(String tag, String msg, boolean onoff) {
        i(tag, msg, onoff);
    }

    public static void w_s(String tag, String msg, boolean onoff) {
        w(tag, msg, onoff);
    }

    public static void e_s(String tag, String msg, boolean onoff) {
        e(tag, msg, onoff);
    }

    /**
     * The only entry that logs a Throwable; AdResponseParser calls it with the flag true, so its
     * parse failures are always logged.
     */
    public static void e_s(String tag, String msg, Throwable t, boolean onoff) {
        if (onoff) Log.e(tag, String.valueOf(msg), t);
    }
}
