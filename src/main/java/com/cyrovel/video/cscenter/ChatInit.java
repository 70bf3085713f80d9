/*
 * Holds one static Context that init sets and getContext returns; getContext gives null until init
 * has run.
 */
package com.cyrovel.video.cscenter;

import android.content.Context;

public class ChatInit {
    private static Context context;

    public static void init(Context context) {
        ChatInit.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
