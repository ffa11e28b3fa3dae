/*
 * Lays out a profile by hand in a vertical LinearLayout: a 128 by 128 head image on grey, then a
 * nickname line and a relation line. onInitView fills these at once from the "friend" argument if
 * one is given. It then starts a BackgroundTask that asks ApiClient.showUserInfo for the "uid"
 * argument and overwrites the same views with the server's answer.
 */
package com.evdavan.sdk.ui.community;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * A user's profile: head image, nickname and whether the user is a friend or already asked. The
 * friend it is given shows at once; the server's showUserInfo then brings the user up to date.
 */
public class CommunityFragment extends BaseFragment {

    private ImageView headImage;

    private TextView nicknameText;

    private TextView relationText;

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_community_title"));
    }

    @Override
    protected View onInitView(View parent) {
        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(20, 20, 20, 20);
        headImage = new ImageView(mContext);
        // The grey background shows the image's 128 by 128 area while it is empty.
        headImage.setBackgroundColor(Color.LTGRAY);
        view.addView(headImage, 128, 128);
        nicknameText = new TextView(mContext);
        view.addView(nicknameText);
        relationText = new TextView(mContext);
        view.addView(relationText);
        Friend friend = getArguments().getParcelable("friend");
        if (friend != null) {
            showUser(friend);
        }
        // getLong gives 0 when the "uid" argument is missing.
        final long uid = getArguments().getLong("uid");
        new BackgroundTask(mContext, "", false) {
            @Override
            protected Object doInBackground(Object... params) {
                return new ApiClient(mContext).showUserInfo(mCorePlatform.getCurrentAccount(mContext), uid);
            }

            @Override
            protected void onResult(StandardBaseResult<?> result) {
                // Runs after doInBackground and treats the result as a Friend.
                showUser((Friend) result.getResult());
            }
        }.start();
        return view;
    }

    private void showUser(Friend user) {
        ImageLoader.getInstance(mContext).display(headImage, user.getHeadImg());
        nicknameText.setText(user.getNickname());
        // Being a friend wins over having applied: a user who is both shows only the added text,
        // and a user who is neither leaves the line empty.
        relationText.setText(user.isFriend() ? getResString("lib_addfriend_had_added")
                : user.isApplied() ? getResString("lib_addfriend_appied") : "");
    }
}
