package com.linktech.paymentmainactivity_sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the carrier's SMS billing screen. It takes the game's billing registration
 * (softcode, keys, company) and the order (orderno, money, ...) and finishes at once with
 * result=1 and an errorstr: unpaid, unless a test's own call set it to answer paid (result=0).
 */
public class PaymentActivity extends Activity {

    private static boolean paid;

    /**
     * A test's own call: true makes every later payment answer paid.
     */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Intent data = new Intent();
        if (extras == null || extras.getCharSequence("softcode") == null) {
            data.putExtra("result", 1);
            data.putExtra("errorstr", "计费参数错误");
        } else if (paid) {
            data.putExtra("result", 0);
        } else {
            data.putExtra("result", 1);
            data.putExtra("errorstr", "订单" + extras.getCharSequence("orderno") + "（"
                    + extras.getCharSequence("money") + "元）未付款");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
