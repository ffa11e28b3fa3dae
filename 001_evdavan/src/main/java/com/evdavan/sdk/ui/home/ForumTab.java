/*
 * onInitData picks the customer-service forum when forum_show_type is "forum_show_customer" and
 * the normal forum otherwise, and the title follows that choice. initViews sets a
 * BaseWebViewClient whose handleUrl declines every URL, so every link loads in this view. It then
 * fetches and reads the forum account through ForumManager on the thread-pool executor; back on
 * the main thread, a null account shows a failure toast and otherwise the chosen URL loads.
 */
package com.evdavan.sdk.ui.home;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.ui.BaseWebViewFragment;
import com.evdavan.sdk.util.ToastUtil;

/**
 * The forum of the account, or with forum_show_customer its customer-service forum: the forum
 * account is fetched in the background, then its page opens in the web view.
 */
public class ForumTab extends BaseWebViewFragment {

    private boolean customer;

    @Override
    protected void onInitData() {
        // The constant comes first, so a missing forum_show_type gives false.
        customer = "forum_show_customer".equals(getArguments().getString("forum_show_type"));
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString(customer ? "lib_forum_customer" : "lib_forum_normal"));
    }

    @Override
    protected void initViews() {
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean handleUrl(WebView view, String url) {
                return false;
            }
        });
        // With the thread-pool executor this runs alongside other AsyncTasks instead of waiting
        // behind them on the serial executor.
        new AsyncTask<Object, Object, ForumAccount>() {
            @Override
            protected ForumAccount doInBackground(Object... params) {
                ForumManager.getInstance().fetchForumAccount(mContext);
                // The account is read after the fetch; null here means none could be had, which
                // onPostExecute reports.
                return ForumManager.getInstance().getForumAccount(mContext);
            }

            @Override
            protected void onPostExecute(ForumAccount account) {
                if (account == null) {
                    ToastUtil.show(mContext, getResString("lib_forum_load_failed"));
                } else {
                    webView.loadUrl(customer ? account.getCustomerUrl() : account.getForumUrl());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
