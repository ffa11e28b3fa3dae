package com.evdavan.sdk.ui.cooperation;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * throw new UnsupportedOperationException("scaffold"); carrier host
 */
public class CooperationActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        throw new UnsupportedOperationException("scaffold");
    }
}
