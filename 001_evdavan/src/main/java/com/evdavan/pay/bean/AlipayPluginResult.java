package com.evdavan.pay.bean;

/**
 * throw new UnsupportedOperationException("scaffold"); alipay result
 */
public class AlipayPluginResult {

    public boolean isPluginPaySuccess() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getMsg() {
        throw new UnsupportedOperationException("scaffold");
    }
}
