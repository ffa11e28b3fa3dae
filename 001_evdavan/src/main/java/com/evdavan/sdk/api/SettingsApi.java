package com.evdavan.sdk.api;

import android.content.Context;

import com.evdavan.sdk.floatwindow.FloatView;

/**
 * Game display settings and the global float button. In SdkSettings each setter also updates
 * SdkCore's settings, and the start methods accept only an Activity as the Context.
 */
public interface SettingsApi {

    /**
     * 获取游戏的屏幕方向。
     */
    int getScreenOrientation();

    /**
     * 获取游戏的全屏状态。
     */
    boolean isFullScreen();

    /**
     * 设置SDK的调试模式。
     * 
     * @param useDebugLog
     */
    void setDebugMode(boolean useDebugLog);

    /**
     * 设置游戏的全屏状态，默认为全屏模式。
     * 
     * @param isFullScreen
     */
    void setFullScreen(boolean isFullScreen);

    /**
     * 控制横竖屏
     */
    void setScreenOrientation(int screenOrientation);

    /**
     * 显示全局悬浮按钮。
     * 
     * @param context
     *            上下文
     */
    void startFloatView(Context context);

    /**
     * 显示全局悬浮按钮。
     * @param context 上下文
     */
    void startFloatView(Context context, FloatView.Direction direction, float directionY);

    /**
     * 隐藏全局悬浮按钮。
     * 
     */
    void stopFloatView(final Context context, boolean forceStop);
}
