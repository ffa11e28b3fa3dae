/*
 * Reads the target user id and friend source from the arguments in onInitData. onInitView inflates
 * and binds the form; with the transparent flag set, it clears the window background and tints the
 * root half-black so the page looks like a panel. Send runs ApiClient.inviteFriend in a
 * BackgroundTask with the trimmed message, then shows a toast and goes back once the result
 * arrives.
 */
package com.evdavan.sdk.ui.friend;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Asks the target user to become friends, with a message. With isSettingActivityTransparent the
 * page is a panel over a see-through window.
 */
public class FriendRequestPage extends BaseFragment {

    @ViewInject(name = "lib_friend_request_message", type = "id")
    private EditText messageEdit;

    @ViewInject(name = "lib_friend_request_send", type = "id")
    private View sendButton;

    private long targetUserId;

    private int friendSource;

    @Override
    protected void onInitData() {
        // A missing argument reads as 0, which is what Bundle returns for an absent long or int.
        targetUserId = getArguments().getLong("targetUserId");
        friendSource = getArguments().getInt("friendSource");
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_friend_request_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_friend_request"), null);
        ViewInjector.inject(this, view);
        if (getArguments().getBoolean("isSettingActivityTransparent")) {
            mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 0x80000000 in ARGB is black at half alpha.
            mFragmentRootView.setBackgroundColor(0x80000000);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed but not checked, so an empty message is still sent.
                final String message = messageEdit.getText().toString().trim();
                // This task is given the sending text, unlike the empty-text tasks on the other
                // pages.
                new BackgroundTask(mContext, getResString("lib_friend_request_sending")) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return new ApiClient(mContext).inviteFriend(mCorePlatform.getCurrentAccount(mContext),
                                targetUserId, friendSource, message);
                    }

                    @Override
                    protected void onResult(StandardBaseResult<?> result) {
                        ToastUtil.show(mContext, getResString("lib_friend_request_sent"));
                        // Leaves this page once the result arrives.
                        goBack();
                    }
                }.start();
            }
        });
        return view;
    }
}
