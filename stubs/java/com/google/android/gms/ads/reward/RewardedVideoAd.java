/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): no ad ever loads. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never requests an ad: it always posts a no-fill failure, where the real SDK loads a video.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
