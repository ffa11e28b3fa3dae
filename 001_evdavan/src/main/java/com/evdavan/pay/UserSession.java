package com.evdavan.pay;

/**
 * throw new UnsupportedOperationException("scaffold"); the paying user
 */
public final class UserSession {

    public long getUserId() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getToken() {
        throw new UnsupportedOperationException("scaffold");
    }
}
