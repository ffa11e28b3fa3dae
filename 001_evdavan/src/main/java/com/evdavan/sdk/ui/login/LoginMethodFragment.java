/*
 * Base for fragments that offer third-party login buttons. The four views are bound by name
 * through @ViewInject. initListeners must run after that injection, since it dereferences each
 * view. It maps Sina to platform 2, QQ to 1 and pwrd to 3 and hands the code to startLogin, which
 * opens ActivityLogin with the matching login fragment. The close button and the back key both
 * finish the host with its slide-out.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;

public abstract class LoginMethodFragment extends BaseFragment {

    @ViewInject(name = "lib_sina_login", type = "id")
    protected TextView sinaLoginButton;
    @ViewInject(name = "lib_qq_login", type = "id")
    protected TextView qqLoginButton;
    @ViewInject(name = "lib_pwrd_login", type = "id")
    protected TextView pwrdLoginButton;
    @ViewInject(name = "login_start_close", type = "id")
    protected ImageView closeButton;

    protected final void initListeners() {
        this.sinaLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginMethodFragment.this.startLogin((short) 2);
            }
        });

        this.qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginMethodFragment.this.startLogin((short) 1);
            }
        });

        this.pwrdLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginMethodFragment.this.startLogin((short) 3);
            }
        });

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginMethodFragment.this.onBackPressed();
            }
        });
    }

    /**
     * Platform 0 goes to EvdavanLoginFragment, and every other code to ThirdLoginFragment.
     */
    protected final void startLogin(short platform) {

        if (platform == 0) {
            ActivityLogin.startFragment(this.mContext, EvdavanLoginFragment.class, platform);
        } else {
            ActivityLogin.startFragment(this.mContext, ThirdLoginFragment.class, platform);
        }

    }

    protected final void finishLogin() {
        LoginManager.openActivation(this.mContext);
    }

    /**
     * The host must be an ActivityStartAccount; with any other host Activity this cast throws
     * ClassCastException.
     */
    @Override
    public void onBackPressed() {
        ((ActivityStartAccount) this.mActivity).finishWithSlideOut();
    }
}
