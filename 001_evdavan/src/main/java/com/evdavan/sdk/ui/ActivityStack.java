package com.evdavan.sdk.ui;

import android.app.Activity;

/**
 * The SDK's open Activities, so a finished login can close them all.
 */
public final class ActivityStack {

    public static ActivityStack getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void add(Activity activity) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void remove(Activity activity) {
        throw new UnsupportedOperationException("scaffold");
    }

    /**
     * Finishes every SDK Activity still open.
     */
    public void clear() {
        throw new UnsupportedOperationException("scaffold");
    }
}
