/*
 * Reads and writes simple values in the app's private "brivetor_sdk" preferences file. Each
 * getInstance call makes a new wrapper over that same file, opened through the application
 * context.
 */
package com.brivetor.android.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("brivetor_sdk", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    public String getString(String key) {
        // A missing key reads as an empty string here and as false in getBoolean.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply saves in the background, but the new value is visible to reads at once.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
