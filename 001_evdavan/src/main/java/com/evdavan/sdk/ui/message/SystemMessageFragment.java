package com.evdavan.sdk.ui.message;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); system messages
 */
public class SystemMessageFragment extends BaseFragment {
}
