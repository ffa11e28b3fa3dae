/*
 * Registers a new account or upgrades the guest account, depending on the arguments. onInitData
 * reads the mode before the title and view are built, and both depend on it. The register button
 * checks the fields and runs RegisterTask, which calls ApiClient.completeUserInfo for the current
 * account in upgrade mode, or ApiClient.register otherwise. On success the Account in the result
 * is saved as the login account before LoginManager.openActivation runs.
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
 * Registers a new platform account, or, with update_temp_account_type, makes the current guest
 * account a full account. Either way the account is logged in.
 */
public class RegisterFragment extends BaseFragment {

    @ViewInject(name = "lib_username", type = "id")
    private EditText usernameEdit;
    @ViewInject(name = "lib_password", type = "id")
    private EditText passwordEdit;
    @ViewInject(name = "lib_register_button", type = "id")
    private TextView registerButton;

    /**
     * Set once in onInitData, then read by the title, the visibility of the third-party buttons
     * and RegisterTask.
     */
    private boolean updateTempAccount;

    @Override
    protected void onInitData() {
        // Any value other than -1, including 0, selects the upgrade. A missing key gives -1 and a
        // plain registration; for example, 1 gives true and no key gives false.
        updateTempAccount = getArguments().getInt("update_temp_account_type", -1) != -1;
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(backEnabled);
        // This relies on onInitData having already set updateTempAccount.
        mTitleLayout.setTitle(getResString(updateTempAccount ? "lib_update_temp_account_title" : "lib_register_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_register"), null);
        ViewInjector.inject(this, view);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getText().toString().trim();
                // Only the name is trimmed; the password is sent as typed.
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, getResString("lib_input_empty"));
                    return;
                }
                hiddenInputKeyboard();
                new RegisterTask(username, password).execute();
            }
        });
        // The upgrade may also complete the guest with a qq (1), sina (2) or pwrd (3) account.
        String[] thirdLogins = {"lib_qq_login", "lib_sina_login", "lib_pwrd_login"};
        // Each platform number is the array index plus one, so reordering the array changes which
        // platform a button asks for.
        for (int i = 0; i < thirdLogins.length; i++) {
            // A final copy for each pass lets each listener keep its own platform number.
            final short platform = (short) (i + 1);
            View button = view.findViewById(getResId(thirdLogins[i], "id"));
            // In a plain registration the buttons are GONE, taking no space, but their listeners
            // are still set.
            button.setVisibility(updateTempAccount ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.startFragmentForResult(mActivity, ThirdLoginFragment.class, platform);
                }
            });
        }
        return view;
    }

    private final class RegisterTask extends BackgroundTask {

        private final String username;
        private final String password;

        RegisterTask(String username, String password) {
            super(mContext, getResString("lib_registering"));
            this.username = username;
            this.password = password;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient client = new ApiClient(mContext);
            if (updateTempAccount) {
                // In upgrade mode the guest's current account goes with the new name and password,
                // so that account becomes the full one.
                return client.completeUserInfo(mCorePlatform.getCurrentAccount(mContext), username, password);
            }
            return client.register(username, password);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // Both API calls must give a result whose getResult is an Account, because it is cast
            // here. It is saved before openActivation runs.
            AccountManager.saveLoginAccount(mContext, (Account) result.getResult());
            LoginManager.openActivation(mContext);
        }
    }
}
