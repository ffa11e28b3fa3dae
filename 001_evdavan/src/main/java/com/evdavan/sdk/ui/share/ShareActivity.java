package com.evdavan.sdk.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Hosts a share page; the page gets the intent's share_* extras as its arguments.
 */
public class ShareActivity extends BaseActivity {

    private Class<? extends Fragment> fragmentClass;
    private Bundle fragmentArgs;

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("fragmentTag", fragmentClass);
        return intent;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
        fragmentArgs = intent.getExtras();
    }

    @Override
    protected void showFragment() {
        addFragment(fragmentClass, fragmentArgs);
    }
}
