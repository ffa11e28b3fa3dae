package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); password login
 */
public class EvdavanLoginFragment extends BaseFragment {
}
