/*
 * A plain mutable bean the game fills through setters before handing it to PaySdk.pay; PaySdk
 * keeps the same reference, so getAmount, getAppOrder and the other order getters read the fields
 * as they are when called, and unset fields stay 0 or null.
 */
package com.evdavan.pay.bean;

/**
 * The game's order: its price, product description, game server id, extra data and the game's
 * own order number.
 */
public class EvdavanOrder {

    private float price;
    private String description;
    private String serverId;
    private String ext;
    private String orderNo;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
