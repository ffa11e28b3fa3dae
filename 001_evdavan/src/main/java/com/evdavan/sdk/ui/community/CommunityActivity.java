package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Shows a user's profile: the fragment it is opened with gets the intent's uid and friend.
 */
public class CommunityActivity extends BaseActivity {

    private Class<? extends Fragment> fragmentClass;

    private final Bundle fragmentArgs = new Bundle();

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("fragmentTag", fragmentClass);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readIntentExtras(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
        fragmentArgs.putLong("uid", intent.getLongExtra("uid", 0));
        fragmentArgs.putParcelable("friend", intent.getParcelableExtra("friend"));
    }

    @Override
    protected void showFragment() {
        addFragment(fragmentClass, fragmentArgs);
    }
}
