/*
 * Builds each pay page's view in code: onCreateView calls initData, puts the subclass's content
 * under a TitleLayout and sets the return view. Back presses from the activity and taps on the
 * title's return view both land in handleBack, whose default leaves through the activity's close.
 */
package com.evdavan.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdavan.pay.ui.view.TitleLayout;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.view.ResizeLayout;

/**
 * Base of the pay pages' fragments: a title bar over the content createContentView returns, inside
 * a ResizeLayout that reports the keyboard.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected TitleLayout titleBar;
    protected ResizeLayout resizeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is taken from the activity each time the view is built; initData runs before
        // createContentView, so the content can use its data.
        context = getActivity();
        initData();
        resizeLayout = new ResizeLayout(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleLayout(context);
        page.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 lets the content take all the space under the title bar.
        page.addView(createContentView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        resizeLayout.addView(page);
        // Every page starts with the return view on; a subclass calls initTitleBar(false) to
        // remove its listener.
        initTitleBar(true);
        return resizeLayout;
    }

    /**
     * Hides the title's progress; goHome shows the return view that goes back.
     */
    protected void initTitleBar(boolean goHome) {
        titleBar.hiddenMiddleProgressView();
        titleBar.setReturnListener(goHome ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        } : null);
    }

    protected abstract void initData();

    protected abstract View createContentView();

    /**
     * Subclasses override this to ask first, for example through showExitDialog.
     */
    public void handleBack() {
        finishPage();
    }

    protected int getResId(String name, String type) {
        return ResourceHelper.getResourceId(context, name, type);
    }

    /**
     * Asks before leaving the page: 确定 leaves, 取消 stays.
     */
    protected void showExitDialog(String message) {
        // The null negative listener just dismisses the dialog, leaving the page open.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishPage();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * The cast needs the host to be a BaseActivity; any other host throws ClassCastException.
     */
    protected void finishPage() {
        ((BaseActivity) getActivity()).close();
    }
}
