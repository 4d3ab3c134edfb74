package com.melroto.nabawya;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Joins an activity's life to the ad layer: fallback networks hear create, resume and pause; an
 * interstitial is loaded at create and shown, if it has loaded, when the user backs out.
 */
final class ActivityHooks {
    /**
     * One interstitial at a time: each activity's onCreate replaces the one an earlier activity
     * created.
     */
    private static InterstitialManager interstitialManager;

    private ActivityHooks() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackNetworkManager.dispatchCreate(activity);
        interstitialManager = new InterstitialManager(activity);
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
        FallbackNetworkManager.dispatchResume(activity);
    }

    static void onPause(Activity activity) {
        FallbackNetworkManager.dispatchPause(activity);
    }

    static void onStop(Activity activity) {
    }

    /** Shows the activity's interstitial if it has loaded. */
    static void onBackPressed(Activity activity) {
        // The identity check keeps an older activity's back press from showing a newer activity's
        // interstitial.
        if (interstitialManager != null && interstitialManager.activity == activity) {
            interstitialManager.show();
        }
    }

    /** Forgets the activity's interstitial. */
    static void onDestroy(Activity activity) {
        // Cleared only by its own activity, so destroying an older activity keeps the newer one's
        // interstitial.
        if (interstitialManager != null && interstitialManager.activity == activity) {
            interstitialManager = null;
        }
    }
}
