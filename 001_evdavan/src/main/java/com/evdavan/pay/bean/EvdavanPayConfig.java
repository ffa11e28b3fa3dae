package com.evdavan.pay.bean;

/**
 * throw new UnsupportedOperationException("scaffold"); pay config
 */
public class EvdavanPayConfig {

    public void setAppId(int appId) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setAppKey(String appKey) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setChannelId(int channelId) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setFullScreen(boolean fullScreen) {
        throw new UnsupportedOperationException("scaffold");
    }
}
