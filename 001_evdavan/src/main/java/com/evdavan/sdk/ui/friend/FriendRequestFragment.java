/*
 * onInitData builds two adapters: FriendRequestAdapter over items, a mix of AbsFriend rows, and
 * GameInviteAdapter over invites. onInitView binds the layout, attaches the adapters and starts
 * two loads. FriendManager.fetchFriends fills items through showFriends, and a BackgroundTask
 * fetches game invites into invites, hiding their list when it is empty. Each change to the
 * friends is written to FriendManager first, then read back into items with getAllFriends.
 */
package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.RequestManager;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.FriendManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.game.ExtraGameFragment;
import com.evdavan.sdk.ui.message.MessageDetailFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends screen: the friend requests with agree and deny, then the friends, each with a way
 * to write to them and, held down, to delete them. Below, the friends' game invitations; one for a
 * game that is not installed leads to the game's page.
 */
public class FriendRequestFragment extends BaseFragment {

    @ViewInject(name = "lib_friend_listview", type = "id")
    private ListView friendList;

    @ViewInject(name = "lib_game_invite_listview", type = "id")
    private ListView inviteList;

    /**
     * Holds both kinds of row; a long press acts only on the Friend ones.
     */
    private final List<AbsFriend> items = new ArrayList<AbsFriend>();

    /**
     * Shared with inviteAdapter and changed only in place.
     */
    private final List<GameInvite> invites = new ArrayList<GameInvite>();

    private FriendRequestAdapter friendAdapter;

    private GameInviteAdapter inviteAdapter;

    @Override
    protected void onInitData() {
        // The adapters are made in onInitData so onInitView can attach them; the lists they wrap
        // must keep their identity.
        friendAdapter = new FriendRequestAdapter(mContext, items);
        friendAdapter.setOnSendMessageListener(new FriendRequestAdapter.SendMessageListener() {
            @Override
            public void onSendMessage(Friend friend) {
                switchFragment(MessageDetailFragment.class, ChooseFriendFragment.conversationArgs(friend));
            }
        });
        friendAdapter.setOnFriendAddedListener(new FriendRequestAdapter.FriendAddedListener() {
            @Override
            public void onFriendAdded(Friend friend) {
                // The manager is updated first, so the list read back right after already holds
                // the new friend.
                FriendManager.getInstance().addFriend(friend);
                showFriends(FriendManager.getInstance().getAllFriends());
            }
        });
        inviteAdapter = new GameInviteAdapter(mContext, invites);
        inviteAdapter.setOnInviteListener(new GameInviteAdapter.GameInviteListener() {
            @Override
            public void onInviteSelected(GameInvite invite) {
                // The whole invite goes under the "extraGame" key, which ExtraGameFragment reads
                // as a Parcelable.
                startActivity(ActivityFriend.createIntent(mContext, ExtraGameFragment.class).putExtra("extraGame", invite));
            }
        });
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_friend"));
        mTitleLayout.setRightText(getResString("lib_addfriend_add"));
        mTitleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null arguments, because AddFriendFragment reads none.
                switchFragment(AddFriendFragment.class, null);
            }
        });
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_friend_request_list"), null);
        ViewInjector.inject(this, view);
        friendList.setAdapter(friendAdapter);
        friendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // For other AbsFriend rows the method returns false, so the long press is not
                // consumed.
                if (items.get(position) instanceof Friend) {
                    confirmDelete((Friend) items.get(position));
                    return true;
                }
                return false;
            }
        });
        inviteList.setAdapter(inviteAdapter);
        inviteList.setOnScrollListener(inviteAdapter);
        FriendManager.getInstance().fetchFriends(mContext, new RequestManager.EmptyCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(StandardBaseResult response) {
                // The response is treated as a list of AbsFriend.
                showFriends((List<AbsFriend>) response.getResult());
            }
        });
        new BackgroundTask(mContext, "", false) {
            @Override
            protected Object doInBackground(Object... params) {
                return new ApiClient(mContext).fetchGameInvites(mCorePlatform.getCurrentAccount(mContext));
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onResult(StandardBaseResult<?> result) {
                // Cleared before the null check, so a load that returns nothing drops the old
                // invites.
                invites.clear();
                if (result.getResult() != null) {
                    invites.addAll((List<GameInvite>) result.getResult());
                }
                inviteAdapter.notifyDataSetChanged();
                // The invite list is hidden while there are no invites and shown again once some
                // arrive.
                inviteList.setVisibility(invites.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }.start();
        return view;
    }

    private void showFriends(List<AbsFriend> list) {
        // A null list leaves the friends list empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        friendAdapter.notifyDataSetChanged();
    }

    private void confirmDelete(final Friend friend) {
        showAlertDialog(getResString("lib_delete_friend_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendManager.getInstance().deleteFriend(mContext, friend, new RequestManager.EmptyCallback() {
                    @Override
                    public void onSuccess(StandardBaseResult response) {
                        // The friend is removed locally only in onSuccess, so the row stays unless
                        // the server call succeeds.
                        FriendManager.getInstance().removeFriend(friend);
                        showFriends(FriendManager.getInstance().getAllFriends());
                    }
                });
            }
        });
    }
}
