/*
 * Chooses a base directory for stored files and offers helpers that create directories and check
 * whether a file has content.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class StorageUtils {

    /**
     * A shared static field overwritten on every getStoragePath call, so it holds the last path
     * returned.
     */
    private static String basePath = "";

    /**
     * 取得文件存储路径
     */
    public static String getStoragePath(Context context) {
        // When external storage is mounted, the path is a laohulib folder at its root, created if
        // needed. Otherwise it is the parent of the app's files directory, and nothing is created.
        // Both paths end with a separator.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/laohulib/";
            createDirectory(basePath);
        } else {
            basePath = context.getFilesDir().getParent() + File.separator;
        }
        return basePath;
    }

    /**
     * 创建文件夹
     */
    public static void createDirectory(String dirPathName) {
        // Parents are created with mkdirs and the directory itself with mkdir; neither result is
        // checked.
        if (dirPathName == null) {
            throw new IllegalArgumentException("createNewDir dirPath is Null");
        }
        File dir = new File(dirPathName);
        if (!dir.exists()) {
            File parent = dir.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            dir.mkdir();
        }
    }

    public static boolean isFileExists(String avatar) {
        // File.length() returns 0 for a missing file, so both missing and empty files give false.
        if (TextUtils.isEmpty(avatar) || new File(avatar).length() == 0) {
            return false;
        }
        return true;
    }
}
