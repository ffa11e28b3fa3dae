package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.pay.ui.view.TitleLayout;
import com.evdavan.sdk.bean.WebViewUrl;

/**
 * A screen that is one web view under a title bar. initViews sets the page up; a
 * BaseWebViewClient hands each URL the page moves to to handleUrl first.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView webView;
    protected TitleLayout titleBar;
    protected WebViewUrl webViewUrl;
    protected Dialog mAlertDialog;

    protected abstract void initViews();

    @Override
    protected View onInitView(View parent) {
        throw new UnsupportedOperationException("scaffold");
    }

    /**
     * A dialog with a confirm button and a second button with its own text.
     */
    protected void showAlertDialog(String title, String message, View.OnClickListener confirmListener,
            String otherText, View.OnClickListener otherListener) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected abstract class BaseWebViewClient extends WebViewClient {

        /**
         * Returns true when the URL was handled and the page must not load it.
         */
        public abstract boolean handleUrl(WebView view, String url);

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            throw new UnsupportedOperationException("scaffold");
        }
    }

    protected class BaseWebChromeClient extends WebChromeClient {
    }
}
