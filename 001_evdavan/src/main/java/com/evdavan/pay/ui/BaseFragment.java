package com.evdavan.pay.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evdavan.pay.ui.view.TitleLayout;
import com.evdavan.sdk.ui.view.ResizeLayout;

/**
 * throw new UnsupportedOperationException("scaffold"); pay fragment base
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected TitleLayout titleBar;
    protected ResizeLayout resizeLayout;

    protected void initTitleBar(boolean goHome) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected abstract void initData();

    protected abstract View createContentView();

    public void handleBack() {
        throw new UnsupportedOperationException("scaffold");
    }

    protected int getResId(String name, String type) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void showExitDialog(String message) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void finishPage() {
        throw new UnsupportedOperationException("scaffold");
    }
}
