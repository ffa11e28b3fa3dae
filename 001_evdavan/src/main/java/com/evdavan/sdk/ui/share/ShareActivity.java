/*
 * createIntent stores the page's class as a Serializable extra named fragmentTag, and callers add
 * the share extras to that same intent.
 */
package com.evdavan.sdk.ui.share;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Hosts a share page; the page gets the intent's share_* extras as its arguments.
 */
public class ShareActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        return new Intent(context, ShareActivity.class).putExtra("fragmentTag", fragmentClass);
    }
}
