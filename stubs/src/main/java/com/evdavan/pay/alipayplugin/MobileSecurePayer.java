package com.evdavan.pay.alipayplugin;

import android.app.Activity;
import android.os.Handler;

/**
 * throw new UnsupportedOperationException("scaffold"); stand-in for the Alipay payment app
 */
public class MobileSecurePayer {

    public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
        throw new UnsupportedOperationException("scaffold");
    }
}
