package com.tortatix.sdk.core.param;

/**
 * Stand-in for the host core SDK's order as the game hands it to the core's pay call.
 */
public class OrderParams extends BaseOrderParams {

    public OrderParams(float price, String productDesc, String serverId, String ext) {
        super(price, productDesc, serverId, ext);
    }
}
