package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdavan.pay.ui.view.TitleLayout;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.ui.view.ResizeLayout;

/**
 * Base of the SDK's screens: a title bar over the content that onInitView returns, inside a
 * ResizeLayout that reports the keyboard.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;
    protected AccountManager mCorePlatform;
    protected TitleLayout mTitleLayout;
    protected ResizeLayout mFragmentRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void onInitData() {
    }

    protected void onInitTitle(boolean backEnabled) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected View onInitView(View parent) {
        return null;
    }

    public void onBackPressed() {
        goBack();
    }

    public boolean onRestoreTempData() {
        return false;
    }

    public void onSaveTempData() {
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean same) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected int getResId(String name, String type) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected int getResLayoutId(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected int getResDrawableId(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected String getResString(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void showAlertDialog(String message, View.OnClickListener confirmListener) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void goBack() {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void switchFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void hiddenInputKeyboard() {
        throw new UnsupportedOperationException("scaffold");
    }
}
