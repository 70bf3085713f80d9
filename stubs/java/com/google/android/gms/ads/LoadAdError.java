/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): no ad ever loads. */
package com.google.android.gms.ads;

public class LoadAdError {
    static final int ERROR_CODE_NO_FILL = 3;

    private final int code;

    LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
