/*
 * Hosts one fragment whose class arrives as a Serializable intent extra, and turns the intent into
 * arguments when that class is PaymentFragment. createPayIntent marks a coin recharge with payType
 * 2; any other intent defaults to 1, and in that case the order forward URL is passed on and
 * closing the page notifies PaySdk.
 */
package com.evdavan.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.pay.PaySdk;

public class PayActivity extends BaseActivity {
    /**
     * Stays null for every fragment other than PaymentFragment, which then gets no arguments.
     */
    private Bundle fragmentArgs = null;
    private Class<? extends Fragment> fragmentClass;

    private int payType;

    /**
     * Carries no payType, so parseIntent falls back to 1 for such intents.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("extra_fragment_tag", fragmentClazz);
        return intent;
    }

    public static Intent createPayIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = createIntent(context, fragmentClazz);
        intent.putExtra("payType", 2);
        return intent;
    }

    @Override
    protected final void initFragment() {
        showFragment(fragmentClass, fragmentArgs);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        this.fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra(
                "extra_fragment_tag");
        // Only PaymentFragment is given arguments, and only for payType 1 does it receive
        // order_forward_url.
        if (PaymentFragment.class.equals(fragmentClass)) {
            payType = intent.getIntExtra("payType", 1);
            fragmentArgs = new Bundle();
            fragmentArgs.putInt("payType", payType);
            if (payType == 1) {
                fragmentArgs.putString("order_forward_url",
                        intent.getStringExtra("order_forward_url"));
            }
        }
    }

    @Override
    public final void close() {
        super.close();
        // Only the order-payment flow (payType 1) tells PaySdk that the page was closed; a
        // recharge closes without notifying it.
        if (payType == 1) {
            PaySdk.getInstance().onPayPageClosed();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the fragment class is restored from saved state; payType and fragmentArgs are not
        // saved here.
        this.fragmentClass = (Class<? extends Fragment>) savedInstanceState.getSerializable(
                "extra_fragment_tag");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_fragment_tag", this.fragmentClass);
    }
}
