package com.evdavan.sdk.ui.share;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); sina weibo share
 */
public class SinaWeiboSharePage extends BaseFragment {
}
