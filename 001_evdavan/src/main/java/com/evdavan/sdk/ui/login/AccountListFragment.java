package com.evdavan.sdk.ui.login;

/**
 * throw new UnsupportedOperationException("scaffold"); account list
 */
public class AccountListFragment extends LoginMethodFragment {
}
