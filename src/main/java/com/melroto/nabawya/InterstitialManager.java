package com.melroto.nabawya;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad at a time for an activity and shows it when asked, or as soon as it
 * loads if it was asked for before. A closed ad is followed by a load of the next one.
 */
final class InterstitialManager {
    final Activity activity;
    final InterstitialAd interstitial;
    /** Run when a load finishes with an ad; set while a show waits for the ad. */
    Runnable adLoadedListener;
    boolean loading;

    InterstitialManager(Activity activity) {
        this.activity = activity;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdListener(new InterstitialAdListener(this));
    }

    private void load() {
        loading = true;
        interstitial.loadAd();
    }

    /** Shows the ad now if it is loaded; otherwise shows it once a load brings one. */
    void show() {
        if (interstitial.isLoaded()) {
            InterstitialHelperBase.onAdShown(activity);
            interstitial.show();
        } else {
            adLoadedListener = this::show;
            if (!loading) {
                load();
            }
        }
    }

    void finishLoading() {
        loading = false;
        if (adLoadedListener != null && interstitial.isLoaded()) {
            adLoadedListener.run();
        }
    }

    /** Loads the next ad once the shown one is closed. */
    void handleClosed() {
        load();
    }

    /** A failed load is not retried; the next show asks again. */
    void handleLoadFailed() {
    }
}
