/*
 * Loads the platform's bind page for QQ or Sina, then acts on the page's final redirect.
 * onInitData reads the bind type and the share bundle. initViews installs a WebViewClient that
 * watches for the home redirect, and then asks for the bind URL. getWebViewUrl may return a
 * WebViewUrl at once or later through onUrlReady, and loadBindUrl serves both cases.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.ui.BaseWebViewFragment;
import com.evdavan.sdk.ui.share.QqWeiboSharePage;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.ui.share.SinaWeiboSharePage;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Binds QQ (type 0) or Sina (type 2) to the current account on the platform's bind page, before a
 * share to that weibo. The page ends in a /m/home redirect whose error parameter is 0 on success;
 * then the account is saved as bound and the share held in extra_share_info goes on; otherwise
 * the game hears that the share failed.
 */
public class BindAccountFragment extends BaseWebViewFragment {

    /**
     * Any value other than 0 picks Sina for the title, the URL and the share page.
     */
    private short bindType;
    private Bundle shareInfo;

    @Override
    protected void onInitData() {
        bindType = getArguments().getShort("extra_bind_type");
        shareInfo = getArguments().getParcelable("extra_share_info");
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(backEnabled);
        mTitleLayout.setTitle(getResString(bindType == 0 ? "BindAccountFragment_qq" : "BindAccountFragment_sina"));
    }

    /**
     * Skips null, so both the direct return of getWebViewUrl and the later callback can feed it.
     */
    private void loadBindUrl(WebViewUrl url) {
        if (url != null) {
            webView.loadUrl(bindType == 0 ? url.getQQBindUrl(mContext) : url.getSinaBindUrl(mContext));
        }
    }

    @Override
    protected void initViews() {
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean handleUrl(WebView view, String url) {
                // A URL without /m/home gets false; only the home redirect is handled here.
                if (!url.contains("/m/home")) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // A missing error parameter gives null, so it counts as a failure. For example,
                // ?error=0 binds and shares, while ?error=3&msg=x shows x and sends
                // notifyShare(1).
                if ("0".equals(uri.getQueryParameter("error"))) {
                    Account account = mCorePlatform.getCurrentAccount(mContext);
                    // The account is marked bound and saved before the share page starts.
                    account.getBindInfo().setBound(bindType);
                    com.evdavan.sdk.cache.AccountManager.saveLoginAccount(mContext, account);
                    Intent intent = ShareActivity.createIntent(mContext,
                            bindType == 0 ? QqWeiboSharePage.class : SinaWeiboSharePage.class);
                    intent.putExtras(shareInfo);
                    startActivity(intent);
                } else {
                    ToastUtil.show(mContext, uri.getQueryParameter("msg"));
                    mCorePlatform.notifyShare(1);
                }
                // Both outcomes finish the hosting activity; the share then runs in its own
                // ShareActivity.
                getActivity().finish();
                return true;
            }
        });
        // A null return means the URL will arrive later through onUrlReady.
        loadBindUrl(mCorePlatform.getWebViewUrl(mContext, new AccountManager.UrlCallback() {
            @Override
            public void onUrlReady(WebViewUrl webViewUrl) {
                loadBindUrl(webViewUrl);
            }
        }));
    }
}
