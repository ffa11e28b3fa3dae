package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); activation
 */
public class GameActivateFragment extends BaseFragment {
}
