/*
 * Looks up resources by name in the calling app's own package, then reads colors and strings by
 * the resolved id.
 */
package com.evdavan.sdk.common;

import android.content.Context;

public final class ResourceHelper {

    public static int getColor2(Context context, String name) {
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    /**
     * getIdentifier returns 0 when no resource matches, and the color and string readers then
     * throw Resources.NotFoundException.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static String getString2(Context context, String name) {
        return context.getResources().getString(getResourceId(context, name, "string"));
    }
}
