// Stand-in for the Google Mobile Ads SDK class of this name: the ad SDK is not served here and ads
// are not rebuilt. Only the members this app calls are present.
package com.google.android.gms.ads;

/**
 * Receives an interstitial's events; every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
