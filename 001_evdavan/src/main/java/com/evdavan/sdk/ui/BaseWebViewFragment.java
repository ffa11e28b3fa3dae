/*
 * Builds a fragment whose whole content is a JavaScript-enabled WebView, then leaves page setup to
 * subclasses through initViews. Navigation goes through BaseWebViewClient: every URL the page
 * moves to is offered to handleUrl, and only when that returns false does the client load it into
 * the same view. showAlertDialog sends both dialog buttons through one listener, which calls the
 * caller's confirm or other listener depending on the button pressed.
 */
package com.evdavan.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.bean.WebViewUrl;

/**
 * A screen that is one web view under a title bar. initViews sets the page up; a
 * BaseWebViewClient hands each URL the page moves to to handleUrl first.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView webView;
    protected WebViewUrl webViewUrl;
    protected Dialog mAlertDialog;

    protected abstract void initViews();

    @Override
    protected View onInitView(View parent) {
        // The view exists and has JavaScript on before initViews runs, so subclasses can set
        // clients and load URLs on it there.
        webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        initViews();
        return webView;
    }

    /**
     * A dialog with a confirm button and a second button with its own text.
     */
    protected void showAlertDialog(String title, String message, final View.OnClickListener confirmListener,
            String otherText, final View.OnClickListener otherListener) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's View listener gets the pressed dialog Button, not the
                // DialogInterface.
                View button = ((AlertDialog) dialog).getButton(which);
                (which == DialogInterface.BUTTON_POSITIVE ? confirmListener : otherListener).onClick(button);
            }
        };
        // Kept in mAlertDialog so the shown dialog can be reached later.
        mAlertDialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
                .setPositiveButton("确定", buttonListener).setNegativeButton(otherText, buttonListener).show();
    }

    protected abstract class BaseWebViewClient extends WebViewClient {

        /**
         * Returns true when the URL was handled and the page must not load it.
         */
        public abstract boolean handleUrl(WebView view, String url);

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true always stops the WebView from navigating by itself. A URL that
            // handleUrl declines is loaded here instead, so it stays in this view.
            if (!handleUrl(view, url)) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    protected class BaseWebChromeClient extends WebChromeClient {
    }
}
