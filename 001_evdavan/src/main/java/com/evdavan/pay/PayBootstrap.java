package com.evdavan.pay;

/**
 * throw new UnsupportedOperationException("scaffold"); hands PaySdk to AccountManager
 */
public final class PayBootstrap {

    public PayBootstrap() {
        throw new UnsupportedOperationException("scaffold");
    }
}
