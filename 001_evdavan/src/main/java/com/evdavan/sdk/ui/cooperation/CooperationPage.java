package com.evdavan.sdk.ui.cooperation;

import com.evdavan.sdk.ui.BaseWebViewFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); carrier page
 */
public class CooperationPage extends BaseWebViewFragment {

    @Override
    protected void initViews() {
        throw new UnsupportedOperationException("scaffold");
    }
}
