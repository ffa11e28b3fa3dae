package com.evdavan.pay.alipayplugin;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay payment app the pay page hands an order to. It answers the way that app
 * does, with a result string resultStatus={..};memo={..};result={..} posted to the handler as
 * message what: unpaid (6001) unless a test's own call set it to answer paid (9000).
 */
public class MobileSecurePayer {

    private static boolean paid;

    /**
     * A test's own call: true makes every later payment answer paid.
     */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
        String answer = paid
                ? "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}"
                : "resultStatus={6001};memo={支付未完成，订单未付款};result={" + orderInfo + "}";
        handler.obtainMessage(what, answer).sendToTarget();
        return true;
    }
}
