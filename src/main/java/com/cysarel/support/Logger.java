/*
 * Forwards messages to android.util.Log. The short forms use the fixed tag and the others the
 * caller's tag. Each debug alias ends in log(tag, msg), and each error alias that takes a
 * throwable ends in logError.
 */
package com.cysarel.support;

import android.util.Log;

/**
 * Thin wrapper of android.util.Log.
 */
public class Logger {
    private static final String TAG = "CysaRel";

    public static boolean debugEnabled = Log.isLoggable(TAG, Log.DEBUG);

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log never receives a null string.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
