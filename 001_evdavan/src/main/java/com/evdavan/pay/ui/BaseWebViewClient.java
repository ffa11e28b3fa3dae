/*
 * Each navigation the WebView offers to shouldOverrideUrlLoading goes to the subclass's handleUrl,
 * whose answer is returned unchanged.
 */
package com.evdavan.pay.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A pay page's web view client: handleUrl decides which links the page handles itself.
 */
public abstract class BaseWebViewClient extends WebViewClient {

    /**
     * True when the page handled the URL; false lets the web view load it.
     */
    public abstract boolean handleUrl(WebView view, String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }
}
