// Stand-in for the Google Mobile Ads SDK class of this name: the ad SDK is not served here and ads
// are not rebuilt. Only the members this app calls are present, plus two test hooks.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never has an ad to show: every load fails with no fill (error 3) unless a
 * test called {@link #fillNextLoad()} first. A shown ad stays open until a test calls
 * {@link #closeShown()}, which reports the close to its listener.
 */
public final class InterstitialAd {
    private static boolean fillNext;
    private static InterstitialAd shown;

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = fillNext;
        fillNext = false;
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown = this;
        }
    }

    /** Test hook: the next loadAd call gets an ad. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    /** Test hook: closes the ad being shown, if any, and tells its listener. */
    public static void closeShown() {
        InterstitialAd ad = shown;
        shown = null;
        if (ad != null) {
            ad.listener.onAdClosed();
        }
    }
}
