package com.evdavan.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * throw new UnsupportedOperationException("scaffold"); pay activity base
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("scaffold");
    }

    protected abstract void parseIntent(Intent intent);

    protected abstract void initFragment();

    protected void showFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void close() {
        throw new UnsupportedOperationException("scaffold");
    }
}
