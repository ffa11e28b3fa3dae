/*
 * Inflates the guest tips layout and wires two buttons. One starts ActivityRegister's intent for
 * upgrading the temporary account, passing 1. The other only finishes this screen.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.view.View;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Tells a guest that the guest account is in use, and leads to making it a full account.
 */
public class ActivityTemporaryAccountTips extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("lib_activity_temp_account_tips", "layout"));
        findViewById(getResourceId("lib_upgrade_button", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips stay below, so leaving the upgrade comes back here.
                startActivity(ActivityRegister.createUpdateTempAccountIntent(ActivityTemporaryAccountTips.this, 1));
            }
        });
        findViewById(getResourceId("lib_tips_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only ends this activity; the guest account stays as it is.
                finish();
            }
        });
    }
}
