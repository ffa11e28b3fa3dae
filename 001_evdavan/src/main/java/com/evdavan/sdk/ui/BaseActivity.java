package com.evdavan.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's Activities: applies SdkCore's full screen and orientation, reads the intent
 * with readIntentExtras, then lets showFragment add the screen's fragment with addFragment.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("scaffold");
    }

    /**
     * Reads what the intent carries, before showFragment.
     */
    protected void readIntentExtras(Intent intent) {
    }

    /**
     * Shows the screen's fragment, usually with addFragment.
     */
    protected void showFragment() {
    }

    protected void addFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void setTransitionAnimation(int anim) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void finishWithSlideOut() {
        throw new UnsupportedOperationException("scaffold");
    }

    protected int getResourceId(String name, String type) {
        throw new UnsupportedOperationException("scaffold");
    }
}
