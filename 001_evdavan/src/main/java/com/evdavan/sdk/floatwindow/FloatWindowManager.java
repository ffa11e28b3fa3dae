/*
 * Keeps one button at a time in a singleton, and remembers the direction and height fraction so a
 * restart can rebuild it. Every Context passed to the start methods is cast to Activity, so they
 * must be given an Activity. All calls are expected on the UI thread, since they change views.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Shows the float button in the game Activity's content view. startFloatView(context, direction,
 * y) places it; stopFloatView(context, false) hides it until startFloatView(context) brings it back
 * at the same place; stopFloatView(context, true) dismisses it until it is placed again.
 */
public final class FloatWindowManager {

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private FloatView floatView;
    /**
     * Where the button is docked; null while it is dismissed or was never placed.
     */
    private FloatView.Direction direction;
    /**
     * Kept even after a force stop. It matters only once startFloatView with a direction sets both
     * values again.
     */
    private float directionY;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new init starts without a button, until the game places one.
     */
    public void init(Context context) {
        // The forced stop clears direction, so a later startFloatView(context) shows nothing until
        // a direction is given.
        stopFloatView(context, true);
    }

    public void startFloatView(Context context) {
        // Without a remembered direction there is nothing to restore, so the call does nothing.
        if (direction != null) {
            showFloatView((Activity) context);
        }
    }

    public void startFloatView(Context context, FloatView.Direction direction, float directionY) {
        this.direction = direction;
        this.directionY = directionY;
        showFloatView((Activity) context);
    }

    public void stopFloatView(Context context, boolean forceStop) {
        // Removes the button only if it is still attached. Its parent may already be gone along
        // with an earlier Activity.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
        if (forceStop) {
            // Only the forced stop forgets the placement; the soft stop keeps it for
            // startFloatView(context).
            direction = null;
        }
    }

    private void showFloatView(Activity activity) {
        // Removes any button already shown, even one in another Activity, so at most one exists.
        stopFloatView(activity, false);
        floatView = new FloatView(activity, direction, directionY);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView);
    }
}
