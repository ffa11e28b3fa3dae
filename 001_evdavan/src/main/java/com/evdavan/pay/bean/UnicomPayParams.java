package com.evdavan.pay.bean;

/**
 * throw new UnsupportedOperationException("scaffold"); unicom params
 */
public class UnicomPayParams {

    public String getSoftCode() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getKeys() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getCompany() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getGameName() {
        throw new UnsupportedOperationException("scaffold");
    }
}
