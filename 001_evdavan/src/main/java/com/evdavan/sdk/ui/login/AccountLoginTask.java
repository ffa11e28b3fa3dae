/*
 * Logs in on a background task, then finishes the login or sends the user to the password page.
 * With no account it calls LoginManager.loginCachedAccount; otherwise it calls loginAccount with
 * the given account. The Short that comes back becomes a StandardBaseResult code. Success calls
 * the owning LoginMethodFragment's finishLogin.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BackgroundTask;

/**
 * Logs a stored account in with its saved token; without an account, the device's last account or
 * else a guest. A login ends through the start screen's finishLogin.
 */
final class AccountLoginTask extends BackgroundTask {

    private final Context context;
    private final LoginMethodFragment fragment;
    private final Account account;

    AccountLoginTask(LoginMethodFragment fragment, Account account) {
        super(fragment.getActivity(), ResourceHelper.getString2(fragment.getActivity(), "lib_logging_in"));
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Short loggedIn = account == null ? LoginManager.loginCachedAccount(context)
                : LoginManager.loginAccount(context, account);
        StandardBaseResult<Object> result = new StandardBaseResult<Object>();
        // Only a return of exactly 1 gives code 0; any other value, for example 0 or 2, gives code
        // 1.
        result.setCode(loggedIn == 1 ? 0 : 1);
        // The message is set whatever the code, so successful results carry the failure text too.
        result.setMessage(ResourceHelper.getString2(context, "lib_login_failed"));
        return result;
    }

    @Override
    protected void onSuccess(StandardBaseResult<?> result) {
        fragment.finishLogin();
    }

    /**
     * A refused stored account goes on to the password page with its user name filled in.
     */
    @Override
    protected void onFailure(StandardBaseResult<?> result) {
        // The guest or cached-account path, where account is null, opens no page when it fails.
        if (account != null) {
            ActivityLogin.startFragmentWithAccount(context, EvdavanLoginFragment.class, (short) 0, account.getUserName());
        }
    }
}
