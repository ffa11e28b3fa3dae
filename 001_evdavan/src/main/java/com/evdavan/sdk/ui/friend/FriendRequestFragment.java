package com.evdavan.sdk.ui.friend;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); friends screen
 */
public class FriendRequestFragment extends BaseFragment {
}
