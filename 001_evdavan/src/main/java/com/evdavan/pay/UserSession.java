/*
 * Immutable id and token pair; PaySdk builds a new one on every pay call and passes it to the
 * order request.
 */
package com.evdavan.pay;

/**
 * The paying user: the id and token the pay server checks.
 */
public final class UserSession {

    private final long userId;
    private final String token;

    public UserSession(long userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
