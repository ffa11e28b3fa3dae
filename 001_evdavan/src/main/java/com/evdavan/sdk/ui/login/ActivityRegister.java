/*
 * Hosts RegisterFragment, passing it two ints read from the launching Intent: extra_fragment_type
 * (default 0) and update_temp_account_type (default -1). startRegister launches it directly with a
 * chosen fragment type. createUpdateTempAccountIntent only builds an Intent with fragment type 2
 * plus the upgrade type, and leaves starting it to the caller. Both values are kept across
 * recreation in the instance state.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;

/**
 * 注册
 */
public class ActivityRegister extends BaseActivity {

    private int fragmentType;
    private int updateTempAccountType;

    public static void startRegister(Context context, int fragmentType) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra("extra_fragment_type", fragmentType);
        context.startActivity(intent);
    }

    /**
     * Returns the Intent instead of starting it, so the caller decides how to launch it.
     */
    public static Intent createUpdateTempAccountIntent(Context context, int type) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra("extra_fragment_type", 2);
        intent.putExtra("update_temp_account_type", type);
        return intent;
    }


    @Override
    protected final void showFragment() {
        Bundle args = new Bundle();
        args.putInt("extra_fragment_type", fragmentType);
        args.putInt("update_temp_account_type", updateTempAccountType);
        addFragment(RegisterFragment.class, args);
    }

    @Override
    protected final void readIntentExtras(Intent intent) {
        fragmentType = intent.getIntExtra("extra_fragment_type", 0);
        updateTempAccountType = intent.getIntExtra("update_temp_account_type", -1);
    }

    /**
     * ThirdLoginFragment answers request code 3 with result 2 once it completed the guest account,
     * which it saved already; the upgrade then ends as a completed password upgrade does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == 2) {
            LoginManager.openActivation(this);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, unlike the -1 default that readIntentExtras
        // uses for the upgrade type.
        fragmentType = savedInstanceState.getInt("extra_fragment_type");
        updateTempAccountType = savedInstanceState.getInt("update_temp_account_type");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_fragment_type", fragmentType);
        outState.putInt("update_temp_account_type", updateTempAccountType);
    }
}
