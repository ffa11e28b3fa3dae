/*
 * Builds the intent that opens this activity, with the tab's fragment class in the "fragmentTag"
 * extra.
 */
package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * The account's home: shows the tab it is opened with. The forum tab gets the intent's
 * forum_show_type.
 */
public class HomeTabActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        return new Intent(context, HomeTabActivity.class).putExtra("fragmentTag", fragmentClass);
    }
}
