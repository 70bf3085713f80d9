/*
 * Static helpers for the chat module: copying and reading bundled assets, posting toasts to the
 * main thread, and converting bitmaps to and from Base64 text. The asset and toast helpers take
 * their context from ChatInit, so ChatInit.init must run before them.
 */
package com.cyrovel.video.cscenter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.cyrovel.video.cscenter.ChatInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class Utils {
    private static final String GEOIP = "geoip.dat";

    public static void writeGeoIp() {
        Context context = ChatInit.getContext();
        File target = new File(context.getFilesDir(), GEOIP);
        // An existing file is kept, so the asset is copied only the first time; a failed copy
        // deletes the partial file so the next call tries again.
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(GEOIP);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            target.delete();
            e.printStackTrace();
        }
    }

    public static String readTextFromAssets(String fileName) {
        try (InputStream in = ChatInit.getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Returns the whole asset as UTF-8 text, or an empty string on any IOException.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at end of stream; each shorter read is written with its own length.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static void toast(final String text) {
        // Posting to the main looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatInit.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getMimeType(String path) {
        // Builds a data URI prefix from the file name: "a.png" gives "data:image/png;base64,", and
        // a name with no known type falls back to image/jpeg.
        String mime = URLConnection.guessContentTypeFromName(path);
        return "data:" + (mime == null ? "image/jpeg" : mime) + ";base64,";
    }

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // NO_WRAP keeps the text on one line; the DEFAULT decode below also accepts line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
