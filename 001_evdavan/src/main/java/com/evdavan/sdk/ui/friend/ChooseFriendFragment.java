/*
 * Shows a plain ListView of friend nicknames, backed by an ArrayAdapter over the friends list.
 * FriendManager.getFriends returns what it holds now and also takes a callback for its fetch; both
 * paths go through showFriends. A tap switches to MessageDetailFragment with the arguments that
 * conversationArgs builds, and FriendRequestFragment uses the same helper.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.api2.RequestManager;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.FriendManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.message.MessageDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the friend to write to, from the friends FriendManager holds or fetches; the chosen one
 * opens a conversation with that friend.
 */
public class ChooseFriendFragment extends BaseFragment {

    /**
     * The adapter is built over this very list, so it must be changed in place and never replaced.
     */
    private final List<Friend> friends = new ArrayList<Friend>();

    private ArrayAdapter<Friend> adapter;

    /**
     * The arguments of MessageDetailFragment for a conversation with the friend (comeFrom 1).
     */
    static Bundle conversationArgs(Friend friend) {
        // Example: a friend with id 42 and nickname "Ann" gives comeFrom 1, toUserId 42 and
        // toUserName "Ann".
        Bundle args = new Bundle();
        args.putInt("comeFrom", 1);
        args.putLong("toUserId", friend.getUserId());
        args.putString("toUserName", friend.getNickname());
        return args;
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_choose_friend"));
    }

    @Override
    protected View onInitView(View parent) {
        ListView listView = new ListView(mContext);
        // Layout resource 0 is never inflated, because getView below makes its own rows.
        adapter = new ArrayAdapter<Friend>(mContext, 0, friends) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when there is one; every row is a TextView made here.
                TextView row = convertView != null ? (TextView) convertView : new TextView(mContext);
                row.setPadding(20, 24, 20, 24);
                row.setText(getItem(position).getNickname());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchFragment(MessageDetailFragment.class, conversationArgs(friends.get(position)));
            }
        });
        // The adapter must already exist here, because showFriends notifies it.
        showFriends(FriendManager.getInstance().getFriends(mContext, new RequestManager.EmptyCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(StandardBaseResult response) {
                showFriends((List<Friend>) response.getResult());
            }
        }));
        return listView;
    }

    private void showFriends(List<Friend> list) {
        // A null list leaves the friends already shown in place instead of blanking them.
        if (list != null) {
            friends.clear();
            friends.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
