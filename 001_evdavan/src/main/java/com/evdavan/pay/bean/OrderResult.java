/*
 * Has no setters, so its fields keep 0 and null unless a parser fills them; PaySdk treats every
 * payWay except PAY_WAY_SMS as the web page.
 */
package com.evdavan.pay.bean;

/**
 * The pay server's answer to an order request: the order's id, the page that pays it and the way
 * it is paid (1 on that web page, 2 by carrier SMS).
 */
public class OrderResult {

    public static final int PAY_WAY_SMS = 2;

    private long orderId;
    private String forwardUrl;
    private int payWay;

    public long getOrderId() {
        return orderId;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public int getPayWay() {
        return payWay;
    }
}
