/*
 * Loads the gift page URL that ApiClient builds for the current account. The plain WebViewClient
 * makes links open inside the same web view.
 */
package com.evdavan.sdk.ui.cooperation;

import android.webkit.WebViewClient;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.ui.BaseWebViewFragment;

/**
 * The carrier's traffic-packet page for the current account.
 */
public class CooperationPage extends BaseWebViewFragment {

    @Override
    protected void initViews() {
        mTitleLayout.setTitle(getResString("CooperationPage_title"));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(new ApiClient(mContext).buildGiftPageUrl(mCorePlatform.getCurrentAccount(mContext)));
    }
}
