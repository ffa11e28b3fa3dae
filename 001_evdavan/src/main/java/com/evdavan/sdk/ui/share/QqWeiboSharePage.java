package com.evdavan.sdk.ui.share;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); qq weibo share
 */
public class QqWeiboSharePage extends BaseFragment {
}
