/*
 * Feeds a ListView from a list of Message objects. getItemViewType compares each author id with
 * the current account's user id: 0 for sent rows, 1 for received rows. getView reuses recycled
 * rows and rebuilds received rows made under a different showReadStatus.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;

import java.util.List;

/**
 * The conversation's rows: the current user's messages as SentMessageView, the others' as
 * ReceivedMessageView, which marks unread messages while read status is shown.
 */
public final class MessageListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * updateSessions replaces this list without copying it, and getCount and getItem read it
     * directly.
     */
    private List<Message> messages;
    private boolean showReadStatus;

    public MessageListAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Turns the unread marks of received messages on or off.
     */
    public void setImageEnabled(boolean enabled) {
        showReadStatus = enabled;
        notifyDataSetChanged();
    }

    public void updateSessions(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id does not stay with its message when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The account is looked up on every call. With no current account, every row is type 1, a
        // received row.
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        return account != null && messages.get(position).getAuthorId() == account.getUserId() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (getItemViewType(position) == 0) {
            if (view == null) {
                view = new SentMessageView(context);
            }
        } else if (view == null || !Boolean.valueOf(showReadStatus).equals(view.getTag())) {
            // A received row shows read status as it was made with.
            view = new ReceivedMessageView(context, showReadStatus);
            view.setTag(showReadStatus);
        }
        ((MessageItemView) view).bind(messages.get(position));
        return view;
    }
}
