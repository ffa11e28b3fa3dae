package com.evdavan.sdk.ui.share;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); share picker
 */
public class SharePickerPage extends BaseFragment {
}
