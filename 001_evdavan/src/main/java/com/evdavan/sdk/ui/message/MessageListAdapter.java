package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;

import java.util.List;

/**
 * throw new UnsupportedOperationException("scaffold"); conversation adapter
 */
public final class MessageListAdapter extends BaseAdapter {

    public MessageListAdapter(Context context, List<Message> messages) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setImageEnabled(boolean enabled) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void updateSessions(List<Message> messages) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public Object getItem(int position) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public long getItemId(int position) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("scaffold");
    }
}
