/*
 * Shows an interstitial ad each time the app process comes to the foreground. The constructor
 * starts a load and observes the process lifecycle; each start either shows a loaded ad or
 * requests a new one for a later start.
 */
package com.cyrovel.video;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AppOpenManager implements LifecycleObserver {
    private final InterstitialAd appOpenAd;

    public AppOpenManager(Application application, String adUnitId) {
        appOpenAd = new InterstitialAd(application);
        appOpenAd.setAdUnitId(adUnitId);
        appOpenAd.loadAd(new AdRequest.Builder().build());
        // ProcessLifecycleOwner makes onStart fire once per app foregrounding, not once per
        // activity start.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (appOpenAd.isLoaded()) {
            appOpenAd.show();
        } else {
            appOpenAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
