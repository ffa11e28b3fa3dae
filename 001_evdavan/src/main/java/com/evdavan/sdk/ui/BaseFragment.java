/*
 * onAttach keeps the Activity and the AccountManager. onCreateView calls onInitData, then builds
 * the root and title, then onInitTitle, then onInitView. Back from the title or the Activity
 * reaches onBackPressed, and goBack pops this fragment or closes the host. switchFragment and
 * goBack assume the host is a BaseActivity and that this fragment sits in its container.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.evdavan.pay.ui.view.TitleLayout;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.view.ResizeLayout;

/**
 * Base of the SDK's screens: a title bar over the content that onInitView returns, inside a
 * ResizeLayout that reports the keyboard.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so these are null before the fragment is attached and must not be used in
     * the constructor.
     */
    protected Context mContext;
    protected Activity mActivity;
    protected AccountManager mCorePlatform;
    protected TitleLayout mTitleLayout;
    protected ResizeLayout mFragmentRootView;
    private boolean sameLayoutBetweenLandAndPort = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
        mCorePlatform = AccountManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any view exists, so subclasses can load data that onInitView then shows.
        onInitData();
        mFragmentRootView = new ResizeLayout(mContext);
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        mTitleLayout = new TitleLayout(mContext);
        // The title sits at the top of the column at its natural height; the content added later
        // fills the rest.
        column.addView(mTitleLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFragmentRootView.addView(column, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back is on by default; a subclass that overrides onInitTitle can pass false to hide the
        // return view.
        onInitTitle(true);
        // The subclass receives the root as parent but should not add its view there, because this
        // method adds the returned view to the column.
        View content = onInitView(mFragmentRootView);
        if (content != null) {
            // Height 0 with weight 1 lets the content take all the height left under the title.
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return mFragmentRootView;
    }

    protected void onInitData() {
    }

    /**
     * With backEnabled the title's return view goes back; without it the return view is hidden.
     */
    protected void onInitTitle(boolean backEnabled) {
        mTitleLayout.setReturnListener(!backEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridable onBackPressed, so the title button and the device back key
                // behave the same.
                onBackPressed();
            }
        });
    }

    protected View onInitView(View parent) {
        return null;
    }

    public void onBackPressed() {
        // The default back goes to the previous screen or out of the Activity; subclasses override
        // it to ask first or save state.
        goBack();
    }

    public boolean onRestoreTempData() {
        // Default hooks: nothing to restore, so false, and nothing to save.
        return false;
    }

    public void onSaveTempData() {
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean same) {
        sameLayoutBetweenLandAndPort = same;
    }

    protected int getResId(String name, String type) {
        return ResourceHelper.getResourceId(mContext, name, type);
    }

    protected int getResLayoutId(String name) {
        return getResId(name, "layout");
    }

    protected int getResDrawableId(String name) {
        return getResId(name, "drawable");
    }

    protected String getResString(String name) {
        // ResourceHelper looks the string up by name in the host app's resources.
        return ResourceHelper.getString2(mContext, name);
    }

    /**
     * A dialog with the message, a confirm button that calls the listener and a cancel button.
     */
    protected void showAlertDialog(String message, final View.OnClickListener confirmListener) {
        // Confirm passes the positive button as the View; cancel only closes the dialog.
        // confirmListener must not be null, because confirm calls it.
        new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Back to the previous screen of this Activity, or out of the Activity from its first screen.
     */
    protected void goBack() {
        FragmentManager manager = getFragmentManager();
        // A positive count means switchFragment pushed this screen, so popping shows the one
        // before it.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            ((BaseActivity) mActivity).finishWithSlideOut();
        }
    }

    /**
     * Replaces this screen with a new one; back returns here.
     */
    protected void switchFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        // getId() is the container's id, so the new fragment takes this one's place in the same
        // container. addToBackStack lets goBack return here.
        getFragmentManager().beginTransaction()
                .replace(getId(), Fragment.instantiate(mContext, fragmentClass.getName(), args))
                .addToBackStack(null).commit();
    }

    protected void hiddenInputKeyboard() {
        View focus = mActivity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
