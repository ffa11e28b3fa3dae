/*
 * Two small bitmap helpers: one tags a bitmap with the screen density, the other writes it to a
 * file as JPEG.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Marks the bitmap with the screen's density, so a downloaded head image shows at the same
     * size on every screen.
     */
    public static Bitmap prepare(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        }
        return bitmap;
    }

    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        // Try-with-resources closes the stream whether compress succeeds or not. A failure to open
        // or write is logged and returns false, just as a null bitmap does.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil2.logException("BitmapUtils", "save " + path, e);
            return false;
        }
    }
}
