/*
 * Runs the BriveTor payment flow under its own pay type and request code, as a lazily built
 * singleton kept apart from BriveTor's. destroy clears only this instance, so the next getInstance
 * builds a fresh one with the Activity it is given.
 */
package com.cyrovel.video.pay.AliBrivetor;

import android.app.Activity;

import com.cyrovel.video.pay.brivetor.BriveTor;

public class AliBriveTor extends BriveTor {
    private static volatile AliBriveTor aliBriveTor;

    private AliBriveTor(Activity activity) {
        super(activity, "8", 189);
    }

    public static AliBriveTor getInstance(Activity activity) {
        if (aliBriveTor == null) {
            synchronized (AliBriveTor.class) {
                if (aliBriveTor == null) {
                    aliBriveTor = new AliBriveTor(activity);
                }
            }
        }
        return aliBriveTor;
    }

    public static void destroy() {
        aliBriveTor = null;
    }
}
