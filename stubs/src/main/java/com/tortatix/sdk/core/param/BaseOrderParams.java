package com.tortatix.sdk.core.param;

/**
 * Stand-in for the host core SDK's order: what the game asks to buy.
 */
public class BaseOrderParams {

    private final float price;
    private final String productDesc;
    private final String serverId;
    private final String ext;

    public BaseOrderParams(float price, String productDesc, String serverId, String ext) {
        this.price = price;
        this.productDesc = productDesc;
        this.serverId = serverId;
        this.ext = ext;
    }

    public float getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public String getExt() {
        return ext;
    }
}
