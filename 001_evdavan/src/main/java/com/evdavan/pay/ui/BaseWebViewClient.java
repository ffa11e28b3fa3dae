package com.evdavan.pay.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * throw new UnsupportedOperationException("scaffold"); pay web view client
 */
public abstract class BaseWebViewClient extends WebViewClient {

    public abstract boolean handleUrl(WebView view, String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        throw new UnsupportedOperationException("scaffold");
    }
}
