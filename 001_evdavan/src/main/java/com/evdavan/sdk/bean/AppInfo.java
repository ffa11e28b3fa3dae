/*
 * Holds the app id, key and channel id in a plain object with getters and setters and no checks,
 * so an unset id reads as 0 and an unset key as null.
 */
package com.evdavan.sdk.bean;

/**
 * The game's registration with the platform, as initAppInfo received it.
 */
public class AppInfo {

    private int appId;
    private String appKey;
    private int channelId;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
