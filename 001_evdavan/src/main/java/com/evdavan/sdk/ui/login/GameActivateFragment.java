/*
 * Activates the game for the current account with a code the user types in. ActivateTask sends the
 * account and the trimmed code to ApiClient.activeGame in the background. On success it marks the
 * same current account active, saves it as the login account, and then continues through
 * LoginManager.openActivation.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.AccountManager;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Activates the game for the logged-in account with an activation code, which ends the login.
 */
public class GameActivateFragment extends BaseFragment {

    @ViewInject(name = "lib_activate_code", type = "id")
    private EditText codeEdit;
    @ViewInject(name = "lib_activate_button", type = "id")
    private TextView activateButton;

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(backEnabled);
        mTitleLayout.setTitle(getResString("lib_activate_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_game_activate"), null);
        ViewInjector.inject(this, view);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so input made only of spaces counts as empty and only shows
                // the toast.
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, getResString("lib_activate_code_empty"));
                    return;
                }
                hiddenInputKeyboard();
                new ActivateTask(code).execute();
            }
        });
        return view;
    }

    private final class ActivateTask extends BackgroundTask {

        private final String code;

        ActivateTask(String code) {
            super(mContext, getResString("lib_activating"));
            this.code = code;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The current account is read when the task runs, not when the page opened.
            return new ApiClient(mContext).activeGame(mCorePlatform.getCurrentAccount(mContext), code);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // The account is fetched again once the call has succeeded. The active flag must be
            // set before saveLoginAccount, or the saved copy would lack it.
            Account account = mCorePlatform.getCurrentAccount(mContext);
            account.setActiveState(true);
            AccountManager.saveLoginAccount(mContext, account);
            // This call comes after the save.
            LoginManager.openActivation(mContext);
        }
    }
}
