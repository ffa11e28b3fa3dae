/*
 * Template for the pay activities: initFragment runs only on a fresh start and is expected to call
 * showFragment, which remembers the fragment for the back key.
 */
package com.evdavan.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.evdavan.pay.PaySdk;

/**
 * Base of the pay pages: reads the intent with parseIntent, then lets initFragment show the
 * page's fragment with showFragment. The back key goes to that fragment.
 */
public abstract class BaseActivity extends FragmentActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads PaySdk's config, so setConfig must have run before any pay page opens.
        if (PaySdk.getInstance().isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        parseIntent(getIntent());
        // On recreation the fragment manager restores the fragment, so initFragment is skipped;
        // the remembered field is then null and back calls close.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    protected abstract void parseIntent(Intent intent);

    protected abstract void initFragment();

    protected void showFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        Fragment shown = Fragment.instantiate(this, fragmentClass.getName(), args);
        // A fragment that is not a BaseFragment leaves the field as it was.
        if (shown instanceof BaseFragment) {
            fragment = (BaseFragment) shown;
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, shown).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.handleBack();
        } else {
            close();
        }
    }

    /**
     * BaseFragment's finishPage ends here, so an override of close applies to every page exit.
     */
    public void close() {
        finish();
    }
}
