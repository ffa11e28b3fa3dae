package com.evdavan.sdk.ui.home;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); guest home
 */
public class HomeGuestTab extends BaseFragment {
}
