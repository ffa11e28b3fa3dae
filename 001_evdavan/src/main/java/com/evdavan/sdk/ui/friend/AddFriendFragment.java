/*
 * Inflates the search layout, binds its views through ViewInjector, and backs the result list with
 * one FriendListAdapter over the shared results list. A search click checks the trimmed nickname,
 * runs ApiClient.findUser in a BackgroundTask and, in onResult, replaces results and refreshes the
 * adapter. Selecting a friend in the adapter passes that friend's user id to
 * EvdavanPlatform.sendFriendRequest.
 */
package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds users by nickname. Each result shows whether it is a friend or already asked; the others
 * can be asked on the friend-request page, and a row opens the user's profile.
 */
public class AddFriendFragment extends BaseFragment {

    @ViewInject(name = "lib_add_friend_nickname", type = "id")
    private EditText nicknameEdit;

    @ViewInject(name = "lib_add_friend_search", type = "id")
    private View searchButton;

    @ViewInject(name = "lib_add_friend_listview", type = "id")
    private ListView resultList;

    /**
     * Shared with the adapter, which reads this same list, so it is only ever changed in place.
     */
    private final ArrayList<Friend> results = new ArrayList<Friend>();

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_friend_request_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_add_friend"), null);
        // Must run before the fields below are used; until then the @ViewInject fields are null.
        ViewInjector.inject(this, view);
        final FriendListAdapter adapter = new FriendListAdapter(mActivity, results);
        adapter.setOnFriendSelectListener(new FriendListAdapter.FriendSelectListener() {
            @Override
            public void onFriendSelected(Friend friend) {
                EvdavanPlatform.getInstance().sendFriendRequest(mActivity, friend.getUserId());
            }
        });
        resultList.setAdapter(adapter);
        // The adapter also serves as the list's scroll listener.
        resultList.setOnScrollListener(adapter);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and never reaches the server.
                final String nickname = nicknameEdit.getText().toString().trim();
                if (nickname.length() == 0) {
                    ToastUtil.show(mContext, getResString("lib_add_friend_empty"));
                    return;
                }
                new BackgroundTask(mContext, "", false) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return new ApiClient(mContext).findUser(mCorePlatform.getCurrentAccount(mContext), nickname);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    protected void onResult(StandardBaseResult<?> result) {
                        // Cleared before the null check, so a search that returns nothing also
                        // removes the old results.
                        results.clear();
                        if (result.getResult() != null) {
                            results.addAll((List<Friend>) result.getResult());
                        }
                        adapter.notifyDataSetChanged();
                        // An empty list, whether from a null result or from zero matches, shows
                        // the none-found toast.
                        if (results.isEmpty()) {
                            ToastUtil.show(mContext, getResString("lib_add_friend_none"));
                        }
                    }
                }.start();
            }
        });
        return view;
    }
}
