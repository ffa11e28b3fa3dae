package com.evdavan.sdk.ui.friend;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); choose friend
 */
public class ChooseFriendFragment extends BaseFragment {
}
