package com.linktech.paymentmainactivity_sms;

import android.app.Activity;

/**
 * throw new UnsupportedOperationException("scaffold"); stand-in for carrier SMS billing
 */
public class PaymentActivity extends Activity {
}
