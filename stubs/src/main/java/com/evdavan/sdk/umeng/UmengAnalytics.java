package com.evdavan.sdk.umeng;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: the SDK only starts it. Here it records that it was started
 * and logs it; nothing is sent anywhere.
 */
public final class UmengAnalytics {

    private static final UmengAnalytics INSTANCE = new UmengAnalytics();

    private UmengAnalytics() {
    }

    public static UmengAnalytics getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.i("UmengAnalytics", "analytics started for " + context.getPackageName());
    }
}
