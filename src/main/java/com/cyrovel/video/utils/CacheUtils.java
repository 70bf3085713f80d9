/*
 * Empties the app's internal and external cache directories while keeping the directories
 * themselves.
 */
package com.cyrovel.video.utils;

import android.content.Context;

import com.cyrovel.video.GTCInit;

import java.io.File;

public class CacheUtils {
    public static void clearAppUserData() {
        Context context = GTCInit.getContext();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A null directory, such as absent external storage, or a listing that fails is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Each subdirectory is emptied first because File.delete fails on a non-empty
            // directory; failed deletes are ignored.
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }
}
