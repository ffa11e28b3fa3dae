package com.evdavan.sdk.ui.home;

import com.evdavan.sdk.ui.BaseWebViewFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); forum tab
 */
public class ForumTab extends BaseWebViewFragment {

    @Override
    protected void initViews() {
        throw new UnsupportedOperationException("scaffold");
    }
}
