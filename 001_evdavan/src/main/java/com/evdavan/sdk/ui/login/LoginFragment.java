package com.evdavan.sdk.ui.login;

/**
 * throw new UnsupportedOperationException("scaffold"); login page
 */
public class LoginFragment extends LoginMethodFragment {
}
