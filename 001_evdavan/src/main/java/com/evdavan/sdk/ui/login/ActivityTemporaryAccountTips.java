package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * throw new UnsupportedOperationException("scaffold"); guest tips
 */
public class ActivityTemporaryAccountTips extends BaseActivity {
}
