/*
 * Sends error logs to Log.e only while the static isDebug flag is true; it starts false.
 */
package com.cyrovel.video.utils;

import android.util.Log;

public class ILog {
    public static boolean isDebug = false;

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }
}
