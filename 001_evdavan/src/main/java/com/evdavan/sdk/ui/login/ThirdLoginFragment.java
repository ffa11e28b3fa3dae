/*
 * Runs a third-party login or account-binding page in a WebView and turns the page's final
 * redirect into account data. onInitData reads platform and action_type from the arguments.
 * initViews asks mCorePlatform for a WebViewUrl, either directly or through a callback, and loads
 * the page that buildUrl picks for that platform and action. ThirdLoginWebViewClient catches the
 * /m/home redirect on the expected host and parses its query pairs. It then saves the account,
 * shows a choice dialog, or starts AccountSaveTask, which calls
 * LoginManager.activatePlatformAccount in doInBackground.
 */
package com.evdavan.sdk.ui.login;

import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseWebViewFragment;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class ThirdLoginFragment extends BaseWebViewFragment {

    /**
     * Platform code: 1 QQ, 2 Sina, 3 pwrd, matching the codes sent by LoginMethodFragment's
     * buttons.
     */
    private short platform;
    private boolean isFromPlatform;
    /**
     * The value account_type_complete switches both buildUrl and handleUrl to binding the current
     * account; any other value means a plain login.
     */
    private String actionType;

    /**
     * A null url is ignored, so whichever of the two calls in initViews carries a WebViewUrl loads
     * it. The stored webViewUrl is reused by isLoginHost, onStop and the dialog's reload.
     */
    private void loadWebViewUrl(WebViewUrl url) {
        if (url != null) {
            webViewUrl = url;
            webView.loadUrl(buildUrl(url));
        }
    }

    /**
     * In completion mode it picks the platform's set-account page, but only when a current account
     * exists; otherwise it picks the platform's login page. Example: platform 1 with no
     * action_type gives getQQLoginUrl. Any platform outside 1 to 3, or completion mode with no
     * current account, returns null.
     */
    final String buildUrl(WebViewUrl url) {
        String pageUrl = null;
        if (!TextUtils.isEmpty(this.actionType) && this.actionType.equals("account_type_complete")) {
            Account account = this.mCorePlatform.getCurrentAccount(mContext);
            if (account != null) {

                if (this.platform == 2) {
                    pageUrl = url.getSinaSetAccountUrl(mContext);
                } else if (this.platform == 1) {
                    pageUrl = url.getQQSetAccountUrl(mContext);
                } else if (this.platform == 3) {
                    pageUrl = url.getPwrdSetAccountUrl(mContext);
                }
            }
        } else if (this.platform == 2) {
            pageUrl = url.getSinaLoginUrl(mContext);
        } else if (this.platform == 1) {
            pageUrl = url.getQQLoginUrl(mContext);
        } else if (this.platform == 3) {
            pageUrl = url.getPwrdLoginUrl(mContext);
        }
        return pageUrl;
    }

    /**
     * Compares hosts case-insensitively against the page buildUrl would load now, so a /m/home URL
     * from another host is not parsed as a result. Any null or empty URL or host gives false.
     */
    private boolean isLoginHost(String url) {
        String loginUrl = webViewUrl != null ? buildUrl(webViewUrl) : null;
        if (TextUtils.isEmpty(loginUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        String expectedHost = Uri.parse(loginUrl).getHost();
        String host = Uri.parse(url).getHost();
        return expectedHost != null && host != null && host.equalsIgnoreCase(expectedHost);
    }

    /**
     * getActivity() is checked because the fragment may already be detached when a task callback
     * calls this.
     */
    private void closeFragment() {
        this.webView.stopLoading();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected final void initViews() {
        this.webView.setWebViewClient(new ThirdLoginWebViewClient());
        this.webView.setWebChromeClient(new BaseWebChromeClient() {

        });

        // Casts the host to ActivityLogin, the activity that LoginMethodFragment.startLogin opens
        // this fragment in.
        this.mTitleLayout.setDeleteListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                ((ActivityLogin) getActivity()).animateSlideOut(platform);
                goBack();
            }
        });

        loadWebViewUrl(this.mCorePlatform.getWebViewUrl(mContext, new AccountManager.UrlCallback() {
            @Override
            public final void onUrlReady(WebViewUrl webViewUrl) {
                loadWebViewUrl(webViewUrl);
            }
        }));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        if (getArguments() != null) {
            // A missing platform defaults to 0, which leaves isFromPlatform false. With no
            // arguments at all, both fields keep their field defaults of 0 and false.
            this.platform = getArguments().getShort("platform", (short) 0);
            this.actionType = getArguments().getString("action_type");
            if (this.platform != 0) {
                this.isFromPlatform = true;
                return;
            }
            this.isFromPlatform = false;
        }
    }

    @Override
    protected void onInitTitle(boolean enabled) {
        // The passed flag is replaced by !isFromPlatform, so the title bar is enabled only when
        // platform is 0.
        super.onInitTitle(!this.isFromPlatform);
        if (this.platform == 2) {
            this.mTitleLayout.setTitle(getResString("ThirdLoginFragment_1"));
        } else if (this.platform == 1) {
            this.mTitleLayout.setTitle(getResString("ThirdLoginFragment_2"));
        } else if (this.platform == 3) {
            this.mTitleLayout.setTitle(getResString("ThirdLoginFragment_3"));
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // If the activity stops while the bind dialog is showing, the dialog is dismissed and the
        // page reloaded, the same outcome as the dialog's bind-other button.
        if (this.mAlertDialog != null && this.mAlertDialog.isShowing()) {
            this.mAlertDialog.dismiss();
            this.webView.loadUrl(buildUrl(webViewUrl));
        }
    }

    private final class ThirdLoginWebViewClient extends BaseWebViewClient {

        @Override
        public final boolean handleUrl(WebView view, String url) {
            // Stays empty for platforms outside 1 to 3, so the alert text then names no platform.
            String platformName = "";
            LogUtil2.log("FragmentThirdLoginOrComplete", "url:" + url);

            // The login or bind result arrives as query parameters of the /m/home redirect
            if (url.contains("/m/home") && isLoginHost(url)) {
                try {
                    // The URL is split into pairs on &, each pair is decoded, and each value is
                    // the text after its first =. For example, ...?userId=42&token=abc yields
                    // userId=42 and token=abc.
                    // Without a ?, indexOf gives -1 and the whole URL becomes the parameter
                    // string.
                    String param = url.substring(url.indexOf("?") + 1);
                    String[] data = param.split("&");
                    for (int i = 0; i < data.length; i++) {
                        // URLDecoder.decode without a charset uses the platform default encoding.
                        // Decoding after the split keeps an encoded & inside a value from creating
                        // an extra pair.
                        data[i] = URLDecoder.decode(data[i]);
                    }
                    if (data != null && data.length > 0) {
                        if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
                            Account account = mCorePlatform.getCurrentAccount(mContext);
                            StandardBaseResult<Object> bindResult = new StandardBaseResult<Object>();
                            for (String pair : data) {
                                // Keys are matched with contains, so a key is found anywhere in
                                // the pair. A non-numeric error value throws, lands in the catch
                                // below, and makes handleUrl return false.
                                if (pair.contains("error=")) {
                                    int code = Integer.parseInt(pair.substring(pair.indexOf("=") + 1));
                                    bindResult.setCode(code);
                                } else if (pair.contains("msg=")) {
                                    bindResult.setMessage(pair.substring(pair.indexOf("=") + 1));
                                }
                            }
                            int code = bindResult.getCode();
                            // On code -100 the page stays open, and a dialog offers two paths:
                            // activate the account built from the redirect's userId and token, or
                            // reload the bind page.
                            if (code == -100) {
                                switch (platform) {
                                    case 1:
                                        platformName = getResString("lib_tencent");
                                        break;
                                    case 2:
                                        platformName = getResString("lib_sina");
                                        break;
                                    case 3:
                                        platformName = getResString("lib_pwrd");
                                        break;
                                }
                                final Account newAccount = new Account();
                                for (String pair : data) {
                                    if (pair.contains("userId=")) {
                                        newAccount.setUserId(Integer.parseInt(pair.substring(pair.indexOf("=") + 1)));
                                    } else if (pair.contains("token=")) {
                                        newAccount.setToken(pair.substring(pair.indexOf("=") + 1));
                                    }
                                }

                                String title = String.format(getResString("ThirdLoginFragment_alert"), platformName, platformName, platformName);
                                String message = String.format(getResString("ThirdLoginFragment_alert_login"), platformName);
                                String bindOtherText = getResString("ThirdLoginFragment_alert_bind_other_account");

                                showAlertDialog(title, message, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                new AccountSaveTask(newAccount).execute();
                                            }
                                        },
                                        bindOtherText, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                webView.loadUrl(buildUrl(webViewUrl));
                                            }
                                        });
                                // Halts the redirect load while the dialog waits for a choice.
                                webView.stopLoading();
                            } else {
                                // On code 0, the current account takes the nickname from the URL
                                // and this fragment's platform and is saved. Result 2 then lets
                                // ActivityRegister's onActivityResult continue.
                                if (bindResult.getCode() == 0) {
                                    LogUtil2.log("FragmentThirdLoginOrComplete", "bind success");
                                    for (String pair : data) {
                                        if (pair.contains("nickname=")) {
                                            account.setNick(pair.substring(pair.indexOf("=") + 1));
                                        }
                                    }
                                    account.setPlatform(platform);
                                    com.evdavan.sdk.cache.AccountManager.saveLoginAccount(mContext, account);
                                    getActivity().setResult(2);
                                } else if (bindResult.getCode() == 10010) {
                                    LogUtil2.log("FragmentThirdLoginOrComplete", "bind failure " + data[0] + " " + data[1]);
                                    for (String pair : data) {
                                        if (pair.contains("nickname=")) {
                                            account.setNick(pair.substring(pair.indexOf("=") + 1));
                                        } else if (pair.contains("flag=")) {
                                            account.setPlatform(Short.parseShort(pair.substring(pair.indexOf("=") + 1)));
                                        }
                                    }
                                    com.evdavan.sdk.cache.AccountManager.saveLoginAccount(mContext, account);
                                }
                                ToastUtil.show(mContext, bindResult.getMessage());
                                closeFragment();
                            }
                        } else {
                            // In login mode a fresh Account is filled from the pairs, each pair
                            // setting at most one field, checked in this order.
                            Account account = new Account();
                            for (String pair : data) {
                                if (pair.contains("userId=")) {
                                    account.setUserId(Integer.parseInt(pair.substring(pair.indexOf("=") + 1)));
                                } else if (pair.contains("username=")) {
                                    account.setUserName(pair.substring(pair.indexOf("=") + 1));
                                } else if (pair.contains("nickname=")) {
                                    account.setNick(pair.substring(pair.indexOf("=") + 1));
                                } else if (pair.contains("token=")) {
                                    account.setToken(pair.substring(pair.indexOf("=") + 1));
                                } else if (pair.contains("flag=")) {
                                    account.setPlatform(Short.parseShort(pair.substring(pair.indexOf("=") + 1)));
                                } else if (pair.contains("isActive")) {
                                    account.setActiveState(Boolean.parseBoolean(pair.substring(pair.indexOf("=") + 1)));
                                }
                            }
                            // Only a positive userId starts AccountSaveTask; otherwise a toast is
                            // shown and the page closes without saving.
                            if (account.getUserId() > 0) {
                                new AccountSaveTask(account).execute();
                            } else {
                                ToastUtil.show(mContext, getResString("ThirdLoginFragment_4"));
                                closeFragment();
                            }
                        }
                    }
                    // A parsed redirect returns true; an exception during parsing is printed and
                    // falls through to return false.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return false;

        }


        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Activates one Account with this fragment's platform. The page closes in onPrepare, before
     * the background work starts, and closeFragment runs again on success and on failure.
     */
    final class AccountSaveTask extends BackgroundTask {
        private Account account;

        public AccountSaveTask(Account account) {
            super(mContext, "", false);
            this.account = account;
        }

        @Override
        protected final void onPrepare() {
            super.onPrepare();
            closeFragment();
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            closeFragment();
            // Success also calls LoginManager.openActivation, the same step
            // LoginMethodFragment.finishLogin takes.
            LoginManager.openActivation(mContext);
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            closeFragment();
        }

        @Override
        protected final boolean checkConnection() {
            // With no connection the task cancels itself and returns true without running the base
            // check; otherwise the base class decides.
            if (!NetworkStatus.getInstance(mContext).isConnected()) {
                cancel(true);
                return true;
            }
            return super.checkConnection();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return LoginManager.activatePlatformAccount(mContext, account, platform);
        }
    }
}
