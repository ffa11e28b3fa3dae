package com.evdavan.sdk.ui.friend;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); friend request page
 */
public class FriendRequestPage extends BaseFragment {
}
