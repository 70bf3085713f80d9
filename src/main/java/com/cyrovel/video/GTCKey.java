/*
 * Converts parameter strings to and from RC4-encrypted form, using the key string resource read
 * through GTCInit's context. Decryption Base64-decodes its input first, and both directions return
 * an empty string on any failure.
 */
package com.cyrovel.video;

import android.util.Base64;

import com.cyrovel.video.utils.RC4;

public class GTCKey {

    public static String decryptParams(String params) {
        try {
            byte[] decrypted = RC4.decryptRC4(Base64.decode(params,Base64.DEFAULT), GTCInit.getContext().getResources().getString(R.string.key));
            // Decrypted bytes become text through the platform default charset.
            return new String(decrypted);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptParams(String params) {
        try {
            String encrypted = RC4.encryptRC4(params, GTCInit.getContext().getResources().getString(R.string.key));
            return new String(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
