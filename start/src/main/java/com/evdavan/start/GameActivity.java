/*
 * Runs as the game's activity. onCreate loads CommonSDK through SDKBase.load with a listener that
 * appends each "result: message" to results, then calls init and then login, in that order. If
 * loading fails, onCreate throws IllegalStateException, so the activity never runs without an SDK.
 */
package com.evdavan.start;

import android.app.Activity;
import android.os.Bundle;

import com.tortatix.sdk.core.open.SDKBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of the channel plug-in: it loads CommonSDK through the host core with the config
 * it ships (evdavan.properties), runs the channel's init and asks for a login.
 */
public class GameActivity extends Activity {

    /**
     * What the core reported to the game, in order.
     */
    final List<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKBase sdk;
        try {
            sdk = SDKBase.load("tortatix.sdk.common.evdavan.CommonSDK", this,
                    (result, message) -> results.add(result + ": " + message));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the channel did not load", e);
        }
        sdk.init();
        sdk.login();
    }
}
