/*
 * Lists the accounts that DatabaseManager stores, through an AccountListAdapter. Deleting removes
 * the account by user id and reloads the whole list from the database into the adapter. Tapping a
 * row runs AccountLoginTask for that account, and the other-account button calls startLogin with
 * 0.
 */
package com.evdavan.sdk.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The accounts stored on this device: a tap logs that account in, its delete icon forgets it.
 */
public class AccountListFragment extends LoginMethodFragment {

    @ViewInject(name = "lib_account_list", type = "id")
    private ListView accountListView;
    @ViewInject(name = "lib_other_account", type = "id")
    private TextView otherAccountButton;

    private AccountListAdapter adapter;

    @Override
    protected void onInitTitle(boolean backEnabled) {
        // The page's close button leaves it.
        super.onInitTitle(false);
        mTitleLayout.setTitle(getResString("lib_account_list_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_account_list"), null);
        // Binding comes before initListeners and the setup below, which use the injected views.
        ViewInjector.inject(this, view);
        initListeners();
        adapter = new AccountListAdapter(mContext, DatabaseManager.getInstance(mContext).getAccountList());
        adapter.setOnAccountDeleteListener(new AccountListAdapter.OnAccountDeleteListener() {
            @Override
            public void onAccountDelete(Account account) {
                DatabaseManager.getInstance(mContext).deleteAccount(account.getUserId());
                // The list is reloaded from the database instead of just dropping the row, so it
                // always matches what is stored.
                adapter.setAccounts(DatabaseManager.getInstance(mContext).getAccountList());
            }
        });
        accountListView.setAdapter(adapter);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Each tap creates and runs a new task, given this fragment and the tapped
                // account.
                new AccountLoginTask(AccountListFragment.this, (Account) adapter.getItem(position)).execute();
            }
        });
        otherAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin((short) 0);
            }
        });
        return view;
    }
}
