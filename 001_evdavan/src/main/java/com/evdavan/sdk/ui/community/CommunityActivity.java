/*
 * Builds the intent that opens this activity, with the fragment class to show carried in the
 * "fragmentTag" extra.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Shows a user's profile: the fragment it is opened with gets the intent's uid and friend.
 */
public class CommunityActivity extends BaseActivity {

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        return new Intent(context, CommunityActivity.class).putExtra("fragmentTag", fragmentClass);
    }
}
