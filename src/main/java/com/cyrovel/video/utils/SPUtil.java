/*
 * Static wrapper over the default SharedPreferences. initContext must run before any other call;
 * until then every getter returns its default, and every put or clear is silently dropped. Writes
 * use apply, so memory updates at once and disk later.
 */
package com.cyrovel.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtil {
    private static Context context;

    public static void initContext(Context c) {
        // Keeps the application context when there is one, so this static field holds no activity.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    private static SharedPreferences sp() {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key) {
        // A missing key reads as an empty string.
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        SharedPreferences sp = sp();
        return sp == null ? def : sp.getString(key, def);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        SharedPreferences sp = sp();
        return sp == null ? def : sp.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = sp();
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = sp();
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = sp();
        if (sp != null) sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key, including the login data that ILogin.saveUser stores.
     */
    public static void clear() {
        SharedPreferences sp = sp();
        if (sp != null) sp.edit().clear().apply();
    }
}
