package com.evdavan.pay.net;

/**
 * throw new UnsupportedOperationException("scaffold"); http executor
 */
public class HttpExecutor {

    public String execute(HttpRequest request) {
        throw new UnsupportedOperationException("scaffold");
    }
}
