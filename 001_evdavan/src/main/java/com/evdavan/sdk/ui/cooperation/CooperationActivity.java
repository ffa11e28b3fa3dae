/*
 * Builds the intent that opens this activity, with the given fragment class in the "fragmentTag"
 * extra.
 */
package com.evdavan.sdk.ui.cooperation;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Hosts the carrier's pages.
 */
public class CooperationActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        return new Intent(context, CooperationActivity.class).putExtra("fragmentTag", fragmentClass);
    }
}
