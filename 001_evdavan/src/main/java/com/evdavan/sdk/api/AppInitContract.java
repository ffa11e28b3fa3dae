/*
 * Declares the single registration call taking the app's id, key and channel.
 */
package com.evdavan.sdk.api;

import android.content.Context;

/**
 * The game's first call: registers the app with the platform.
 */
public interface AppInitContract {

    void initAppInfo(Context context, int appId, String appKey, int channelId);
}
