package com.evdavan.pay.bean;

/**
 * throw new UnsupportedOperationException("scaffold"); pay records
 */
public class PayRecordList {
}
