/*
 * Shows a user name and password form, and sends a filled-in form to PasswordLoginTask. The task
 * calls LoginManager.loginWithPassword in the background and continues with
 * LoginManager.openActivation when it succeeds. The register link starts ActivityRegister with 0.
 * The fields are bound by ViewInjector from their @ViewInject names, so they are null until
 * onInitView has injected the inflated view.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Login with the platform account's user name and password, and the way to register one.
 */
public class EvdavanLoginFragment extends BaseFragment {

    @ViewInject(name = "lib_username", type = "id")
    private EditText usernameEdit;
    @ViewInject(name = "lib_password", type = "id")
    private EditText passwordEdit;
    @ViewInject(name = "lib_login_button", type = "id")
    private TextView loginButton;
    @ViewInject(name = "lib_register", type = "id")
    private TextView registerButton;

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(backEnabled);
        mTitleLayout.setTitle(getResString("lib_evdavan_login_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_evdavan_login"), null);
        ViewInjector.inject(this, view);
        // The user name is pre-filled from the "account" argument; a missing key gives null, which
        // shows as empty text.
        usernameEdit.setText(getArguments().getString("account"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so "  bob " is sent as "bob", while
                // a password's spaces go out as typed.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                // If either field is empty, a toast is shown and no task starts.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, getResString("lib_input_empty"));
                    return;
                }
                // The keyboard is hidden before the task starts and shows its "lib_logging_in"
                // progress text.
                hiddenInputKeyboard();
                new PasswordLoginTask(username, password).execute();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRegister.startRegister(mContext, 0);
            }
        });
        return view;
    }

    private final class PasswordLoginTask extends BackgroundTask {

        private final String username;
        private final String password;

        PasswordLoginTask(String username, String password) {
            super(mContext, getResString("lib_logging_in"));
            this.username = username;
            this.password = password;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // LoginManager's result is returned unchanged, for BackgroundTask to report.
            return LoginManager.loginWithPassword(mContext, username, password);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // Only success is overridden here; after a password login, the next step is
            // openActivation.
            LoginManager.openActivation(mContext);
        }
    }
}
