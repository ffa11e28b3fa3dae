/*
 * Activity that hosts GameActivateFragment, handing it an empty Bundle as arguments through
 * addFragment.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityGameActivate extends BaseActivity {
    private Bundle extras = new Bundle();

    @Override
    protected final void showFragment() {
        addFragment(GameActivateFragment.class, extras);
    }
}
