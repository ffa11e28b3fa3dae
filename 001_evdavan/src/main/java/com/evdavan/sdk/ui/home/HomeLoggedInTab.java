/*
 * Inflates the home layout, binds its four views with ViewInjector, and fills the nickname and
 * head image from the current account while the view is built. The message and friends buttons
 * both open ActivityFriend, with SessionListFragment or FriendRequestFragment as the fragment to
 * show.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.FriendRequestFragment;
import com.evdavan.sdk.ui.message.SessionListFragment;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The logged-in account's home: its nickname and head image, and the ways to the message center
 * and to the friends.
 */
public class HomeLoggedInTab extends BaseFragment {

    @ViewInject(name = "lib_home_head", type = "id")
    private ImageView headImage;

    @ViewInject(name = "lib_home_nickname", type = "id")
    private TextView nicknameText;

    @ViewInject(name = "lib_home_message", type = "id")
    private View messageButton;

    @ViewInject(name = "lib_home_friends", type = "id")
    private View friendsButton;

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_home_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_home_logged_in"), null);
        // Binding must come before the fields below are used, or they are null.
        ViewInjector.inject(this, view);
        // Read once when the view is built, so a later nickname or avatar change shows only after
        // the view is built again.
        Account account = mCorePlatform.getCurrentAccount(mContext);
        nicknameText.setText(account.getNick());
        ImageLoader.getInstance(mContext).display(headImage, account.getAvatar());
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons go through the same host activity and differ only in the fragment
                // class they pass.
                startActivity(ActivityFriend.createIntent(mContext, SessionListFragment.class));
            }
        });
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityFriend.createIntent(mContext, FriendRequestFragment.class));
            }
        });
        return view;
    }
}
