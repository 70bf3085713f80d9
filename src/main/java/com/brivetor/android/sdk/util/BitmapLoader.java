/*
 * Decodes PNG images bundled under assets/brivetor. A missing or unreadable asset gives null
 * rather than an exception.
 */
package com.brivetor.android.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Loads the SDK's images from assets/brivetor. */
public class BitmapLoader {

    private static Bitmap loadAsset(Context context, String path) {
        try {
            // For example, path "flags/us" opens brivetor/flags/us.png.
            InputStream in = context.getAssets().open("brivetor/" + path + ".png");
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream even when decoding fails.
                in.close();
            }
        } catch (IOException e) {
            // A missing asset returns null, which loadCountryFlag relies on to choose its
            // fallback.
            return null;
        }
    }

    public static Bitmap loadSdkBitmap(Context context, String name) {
        return loadAsset(context, name);
    }

    /** The country's flag, or the plain one when the country has none of its own. */
    public static Bitmap loadCountryFlag(Context context, String countryCode) {
        Bitmap flag = loadAsset(context, "flags/" + countryCode);
        // An unknown country code falls back to brivetor/flags/default.png.
        return flag != null ? flag : loadAsset(context, "flags/default");
    }

    public static Bitmap loadPaymentMethodIcon(Context context, String pmId) {
        return loadAsset(context, "methods/" + pmId);
    }

    public static Bitmap loadLogoBitmap(Context context) {
        return loadAsset(context, "logo");
    }
}
