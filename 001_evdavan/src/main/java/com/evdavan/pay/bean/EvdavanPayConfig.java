/*
 * Adds a full-screen flag to AppInfo's app id, key and channel; BaseActivity reads it through
 * PaySdk to set the full-screen window flag.
 */
package com.evdavan.pay.bean;

import com.evdavan.sdk.bean.AppInfo;

/**
 * The app's registration the pay requests are signed with, and whether the pay pages fill the
 * screen.
 */
public class EvdavanPayConfig extends AppInfo {

    private boolean fullScreen;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
