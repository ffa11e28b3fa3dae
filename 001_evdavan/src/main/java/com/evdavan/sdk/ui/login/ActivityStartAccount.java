/*
 * Entry screen of the login flow. startAccountActivity picks AccountListFragment when the local
 * database holds at least one saved account and LoginFragment otherwise, clears ActivityStack, and
 * passes the chosen class as a Serializable extra. readIntentExtras reads the class back, and
 * showFragment adds it with no arguments. The class also survives recreation through the instance
 * state.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseActivity;

import java.util.List;

/**
 * 登录
 */
public class ActivityStartAccount extends BaseActivity {

    private Class<? extends Fragment> fragmentClass;

    public static void startAccountActivity(Context context) {
        List<Account> accounts = DatabaseManager.getInstance(context).getAccountList();
        // A null list and an empty list both lead to LoginFragment.
        Class<? extends Fragment> fragmentClass =
                accounts != null && accounts.size() != 0 ? AccountListFragment.class : LoginFragment.class;
        ActivityStack.getInstance().clear();
        Intent intent = new Intent(context, ActivityStartAccount.class);
        intent.putExtra("fragmentTag", fragmentClass);
        context.startActivity(intent);
    }

    @Override
    protected final void showFragment() {
        addFragment(fragmentClass, null);
    }

    @Override
    protected final void readIntentExtras(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fragmentClass = (Class<? extends Fragment>) savedInstanceState.getSerializable("fragmentTag");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentTag", fragmentClass);
    }
}
