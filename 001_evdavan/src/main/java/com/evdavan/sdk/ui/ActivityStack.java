/*
 * Keeps a strong list of the SDK's Activities in a singleton: BaseActivity adds itself in onCreate
 * and removes itself in onDestroy or finishWithSlideOut.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open Activities, so a finished login can close them all.
 */
public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        // No duplicate check; remove takes out one occurrence per call.
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }

    /**
     * Finishes every SDK Activity still open.
     */
    public void clear() {
        // Iterates a copy, so a remove on the list during the loop cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Empties the list at once rather than waiting for each Activity's onDestroy to remove
        // itself.
        activities.clear();
    }
}
