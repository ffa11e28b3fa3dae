/*
 * Feeds a ListView with saved accounts: each row shows the account's nick and a platform icon, and
 * its delete button hands that row's Account to the OnAccountDeleteListener the caller set. Rows
 * are inflated from a layout looked up by name through ResourceHelper. Each row's child views are
 * kept in a ViewHolder stored on the view's tag, so the id lookups run only when a view is first
 * inflated. setAccounts swaps the backing list and calls notifyDataSetChanged, which makes the
 * ListView ask getCount and getView again.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;

import java.util.List;

public final class AccountListAdapter extends BaseAdapter {

    private Context context;
    private List<Account> accounts;
    private LayoutInflater inflater;
    private OnAccountDeleteListener listener;

    public AccountListAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final void setOnAccountDeleteListener(OnAccountDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list show up only after
     * another notifyDataSetChanged.
     */
    public final void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of calling size() on
        // null.
        if (this.accounts == null || this.accounts.size() == 0) {
            return 0;
        }

        return this.accounts.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.accounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an account's id shifts when accounts before it are
        // removed.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row: inflate one and cache its children in
        // a new ViewHolder on its tag. Otherwise the tag already holds the holder made when that
        // view was inflated.
        if (convertView == null) {
            convertView =
                    this.inflater.inflate(
                            ResourceHelper.getResourceId(this.context, "lib_item_myaccount", "layout"), null);
            holder = new ViewHolder();
            holder.itemLayout = ((RelativeLayout) convertView.findViewById(ResourceHelper.getResourceId(this.context, "lib_account_item",
                    "id")));
            holder.nameText = ((TextView) convertView.findViewById(ResourceHelper.getResourceId(this.context, "lib_name", "id")));
            holder.deleteButton = ((ImageView) convertView.findViewById(ResourceHelper.getResourceId(this.context, "lib_delete",
                    "id")));
            holder.platformIcon = ((ImageView) convertView.findViewById(ResourceHelper.getResourceId(this.context, "lib_platform_tip",
                    "id")));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(this.accounts.get(position).getNick());
        // Platform codes: -1 uses lib_nick_icon_temp, 0 evdavan, 1 qq, 2 sina, 3 pwrd, matching the
        // codes in LoginMethodFragment. Any other value sets no icon, leaving whatever the
        // recycled view last showed.
        switch (this.accounts.get(position).getPlatform()) {
            case -1:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(this.context, "lib_nick_icon_temp", "drawable"));
                break;
            case 0:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(this.context, "lib_platform_tip_evdavan",
                        "drawable"));
                break;
            case 1:
                holder.platformIcon.setImageResource(ResourceHelper
                        .getResourceId(this.context, "lib_platform_tip_qq", "drawable"));
                break;
            case 2:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(this.context, "lib_platform_tip_sina",
                        "drawable"));
                break;
            case 3:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(this.context, "lib_platform_tip_pwrd",
                        "drawable"));
                break;
        }
        // A new listener is set on every bind because a recycled row's button still carries the
        // listener for the position it showed before. The account is looked up again at click time
        // from the current list.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Account account = accounts.get(position);
                AccountListAdapter.this.listener.onAccountDelete(account);
            }
        });
        return convertView;

    }

    /**
     * Holds a row's child views so that getView skips findViewById on reused rows.
     */
    static final class ViewHolder {
        RelativeLayout itemLayout;
        ImageView deleteButton;
        ImageView platformIcon;
        TextView nameText;
    }

    /**
     * Callback for a row's delete button; it receives the Account at the tapped position.
     */
    public static interface OnAccountDeleteListener {
        public abstract void onAccountDelete(Account account);
    }

}
