package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); profile
 */
public class CommunityFragment extends BaseFragment {
}
