package com.evdavan.pay.bean;

/**
 * throw new UnsupportedOperationException("scaffold"); order answer
 */
public class OrderResult {
}
