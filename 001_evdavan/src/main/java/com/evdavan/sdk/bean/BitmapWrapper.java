/*
 * Pairs a Bitmap with a long timestamp in a plain holder. Nothing here compares the time or checks
 * the bitmap for null, and the time reads 0 until it is set.
 */
package com.evdavan.sdk.bean;

import android.graphics.Bitmap;

/**
 * A cached image with the time it was downloaded.
 */
public class BitmapWrapper {

    private Bitmap bitmap;
    private long lastUpdateTime;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
