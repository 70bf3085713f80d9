/*
 * Returns the external cache directory path, or the internal cache path when getExternalCacheDir
 * returns null.
 */
package com.cyrovel.video.cscenter.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }
}
