package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * throw new UnsupportedOperationException("scaffold"); home host
 */
public class HomeTabActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        throw new UnsupportedOperationException("scaffold");
    }
}
