package com.melroto.nabawya;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one interstitial ad for an activity: loads it when created and the next one after each
 * close, and shows a loaded one when asked.
 */
final class InterstitialManager {
    final Activity activity;
    final InterstitialAd interstitial;
    /** Cleared by InterstitialAdListener when the ad closes or fails to load; nothing here waits for a load. */
    Runnable adLoadedListener;

    InterstitialManager(Activity activity) {
        this.activity = activity;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdListener(new InterstitialAdListener(this));
        // The first ad is requested at once, so one may be ready by the first show call.
        interstitial.loadAd();
    }

    /** Shows the ad if one is loaded. */
    void show() {
        // With no loaded ad, nothing happens: audio keeps playing and no new load starts.
        if (interstitial.isLoaded()) {
            // Audio is paused before the ad takes the screen.
            InterstitialHelperBase.onAdShown(activity);
            interstitial.show();
        }
    }

    /** A load ended; a loaded ad waits until it is asked for. */
    void finishLoading() {
    }

    /** Loads the next ad once the shown one is closed. */
    void handleClosed() {
        // A shown ad is no longer loaded, so the next show needs this load.
        interstitial.loadAd();
    }

    /** A failed load is not retried; the next close or create loads again. */
    void handleLoadFailed() {
    }
}
