package com.evdavan.sdk.floatwindow;

import android.content.Context;

/**
 * throw new UnsupportedOperationException("scaffold"); float window manager
 */
public final class FloatWindowManager {

    public static FloatWindowManager getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void init(Context context) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void startFloatView(Context context) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void startFloatView(Context context, FloatView.Direction direction, float directionY) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void stopFloatView(Context context, boolean forceStop) {
        throw new UnsupportedOperationException("scaffold");
    }
}
