package com.evdavan.sdk.ui.game;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * throw new UnsupportedOperationException("scaffold"); extra game
 */
public class ExtraGameFragment extends BaseFragment {
}
