package com.evdavan.sdk.ui.setting;

import com.evdavan.sdk.ui.BaseWebViewFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); bind account
 */
public class BindAccountFragment extends BaseWebViewFragment {

    @Override
    protected void initViews() {
        throw new UnsupportedOperationException("scaffold");
    }
}
