/*
 * Loads an image file down-sampled by a power of two, then re-encodes it as JPEG at falling
 * quality until it fits about 200 KB, and returns the decoded result.
 */
package com.cyrovel.video.cscenter.chatui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    private static final int MAX_SIDE = 800;
    private static final int MAX_BYTES = 200 * 1024;

    public static Bitmap compressImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the sample until the longest side divided by it is 800 or less: for 3000 px,
        // 3000 and 1500 are too large and 750 at sample 4 fits.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Lowers quality by 10 until the JPEG is at most 200 KB or quality reaches 10, whichever
        // comes first.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        // Decoding the compressed bytes makes the returned bitmap carry the JPEG loss; its pixel
        // size stays as sampled.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
