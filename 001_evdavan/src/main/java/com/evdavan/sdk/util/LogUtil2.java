/*
 * Wraps android.util.Log behind one static switch set by setDebugMode. log and logDebug are
 * aliases of d, and logError is an alias of e.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * The SDK's log. Info, debug and plain log lines are written only in debug mode; warnings and
 * errors always.
 */
public final class LogUtil2 {

    /**
     * Starts false, so debug and info lines stay silent until setDebugMode(true). Being static,
     * the switch applies to every caller in the process.
     */
    private static boolean debugMode;

    private LogUtil2() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
