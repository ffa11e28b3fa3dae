package com.evdavan.sdk.floatwindow;

/**
 * throw new UnsupportedOperationException("scaffold"); float button
 */
public class FloatView {

    /**
     * The page the float button opens, as the server gave it; null until then.
     */
    public static String floatUrl;

    public enum Direction {
        LEFT, RIGHT
    }
}
