/*
 * Builds the login page from the inflated layout, the two buttons bound here and whatever
 * LoginMethodFragment's initListeners sets up. The platform button calls the inherited startLogin
 * with 0. The guest button runs AccountLoginTask with no account, so that task falls back to the
 * cached account.
 */
package com.evdavan.sdk.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The login page: the platform's own account, guest play, and the QQ, Sina and pwrd web logins.
 */
public class LoginFragment extends LoginMethodFragment {

    @ViewInject(name = "lib_evdavan_login", type = "id")
    private TextView evdavanLoginButton;
    @ViewInject(name = "lib_guest_login", type = "id")
    private TextView guestLoginButton;

    @Override
    protected void onInitTitle(boolean backEnabled) {
        // The page's close button leaves it.
        super.onInitTitle(false);
        mTitleLayout.setTitle(getResString("lib_login_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_login"), null);
        ViewInjector.inject(this, view);
        // This runs after ViewInjector.inject, so the inherited setup sees this page's bound
        // views.
        initListeners();
        evdavanLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin((short) 0);
            }
        });
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null account, AccountLoginTask uses loginCachedAccount, and a failure
                // there opens no other page.
                new AccountLoginTask(LoginFragment.this, null).execute();
            }
        });
        return view;
    }
}
