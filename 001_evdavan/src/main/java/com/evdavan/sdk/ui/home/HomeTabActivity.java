package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * The account's home: shows the tab it is opened with. The forum tab gets the intent's
 * forum_show_type.
 */
public class HomeTabActivity extends BaseActivity {

    private Class<? extends Fragment> tabClass;

    private final Bundle tabArgs = new Bundle();

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, HomeTabActivity.class);
        intent.putExtra("fragmentTag", fragmentClass);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readIntentExtras(Intent intent) {
        tabClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
        tabArgs.putString("forum_show_type", intent.getStringExtra("forum_show_type"));
    }

    @Override
    protected void showFragment() {
        addFragment(tabClass, tabArgs);
    }
}
