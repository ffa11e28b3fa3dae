/*
 * Keeps the game's screen orientation and full-screen flag locally while forwarding every setting
 * to the SdkCore settings object, and starts the floating button only for an Activity. Getters
 * read only the local copies, so a value written directly to SdkCore's settings is not seen here.
 */
package com.evdavan.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;

public final class SdkSettings implements SettingsApi {

    /**
     * Stays 0 until setScreenOrientation is called; fullScreen starts as true to match the
     * documented full-screen default.
     */
    private int orientation;
    private boolean fullScreen = true;

    /**
     * Any Context that is not an Activity fails the check, and so does null, since instanceof is
     * false for it; a toast is then shown. The toast text names startFloatView because both of its
     * overloads use this check.
     */
    private static boolean isInvalidContext(Context context) {
        if (!(context instanceof Activity)) {
            ToastUtil.show(context, "startFloatView接口传递Context参数错误！");
            return true;
        }
        return false;
    }

    @Override
    public final int getScreenOrientation() {
        return this.orientation;
    }

    @Override
    public final boolean isFullScreen() {
        return this.fullScreen;
    }

    @Override
    public final void setDebugMode(boolean useDebugLog) {
        LogUtil2.setDebugMode(useDebugLog);
        SdkCore.getInstance().getSettings().setDebugMode(useDebugLog);
    }

    @Override
    public final void setFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        SdkCore.getInstance().getSettings().setFullScreen(isFullScreen);
    }

    @Override
    public final void setScreenOrientation(int screenOrientation) {
        this.orientation = screenOrientation;
        SdkCore.getInstance().getSettings().setScreenOrientation(screenOrientation);
    }

    @Override
    public final void startFloatView(Context context) {
        if (isInvalidContext(context))
            return;
        // Assigned only after the check passes, so this path stores only an Activity in
        // gameContext.
        EvdavanPlatform.gameContext = context;
        FloatWindowManager.getInstance().startFloatView(context);
    }

    @Override
    public final void startFloatView(Context context, FloatView.Direction direction, float directionY) {
        if (isInvalidContext(context))
            return;
        EvdavanPlatform.gameContext = context;
        FloatWindowManager.getInstance().startFloatView(context, direction, directionY);
    }

    @Override
    public final void stopFloatView(Context context, boolean forceStop) {
        FloatWindowManager.getInstance().stopFloatView(context, forceStop);
    }
}
