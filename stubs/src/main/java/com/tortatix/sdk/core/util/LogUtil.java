package com.tortatix.sdk.core.util;

import android.util.Log;

/**
 * Stand-in for the host core SDK's log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
