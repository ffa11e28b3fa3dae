package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * throw new UnsupportedOperationException("scaffold"); profile host
 */
public class CommunityActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        throw new UnsupportedOperationException("scaffold");
    }
}
