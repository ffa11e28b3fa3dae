package com.evdavan.sdk.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Hosts the carrier's pages.
 */
public class CooperationActivity extends BaseActivity {

    private Class<? extends Fragment> fragmentClass;

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, CooperationActivity.class);
        intent.putExtra("fragmentTag", fragmentClass);
        return intent;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
    }

    @Override
    protected void showFragment() {
        addFragment(fragmentClass, null);
    }
}
