package com.evdavan.pay.bean;

/**
 * The app's registration the pay requests are signed with, and whether the pay pages fill the
 * screen.
 */
public class EvdavanPayConfig {

    private int appId;
    private String appKey;
    private int channelId;
    private boolean fullScreen;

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

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
