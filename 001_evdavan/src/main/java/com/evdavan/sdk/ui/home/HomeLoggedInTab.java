package com.evdavan.sdk.ui.home;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); logged-in home
 */
public class HomeLoggedInTab extends BaseFragment {
}
