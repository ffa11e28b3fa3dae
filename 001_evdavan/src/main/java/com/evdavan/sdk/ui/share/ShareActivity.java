package com.evdavan.sdk.ui.share;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * throw new UnsupportedOperationException("scaffold"); share host
 */
public class ShareActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        throw new UnsupportedOperationException("scaffold");
    }
}
