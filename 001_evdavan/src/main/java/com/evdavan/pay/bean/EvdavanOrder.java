package com.evdavan.pay.bean;

/**
 * throw new UnsupportedOperationException("scaffold"); order
 */
public class EvdavanOrder {

    public void setPrice(float price) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setDescription(String description) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setServerId(String serverId) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setExt(String ext) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setOrderNo(String orderNo) {
        throw new UnsupportedOperationException("scaffold");
    }
}
