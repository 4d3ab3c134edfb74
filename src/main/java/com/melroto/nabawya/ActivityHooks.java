package com.melroto.nabawya;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Joins an activity's life to the ad layer: fallback networks hear create, resume and pause; an
 * interstitial is shown once it loads after create, and the next one when the user backs out.
 */
final class ActivityHooks {
    private static InterstitialManager interstitialManager;

    private ActivityHooks() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackNetworkManager.dispatchCreate(activity);
        interstitialManager = new InterstitialManager(activity);
        interstitialManager.show();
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

    /** Shows the loaded interstitial, if any; one still loading is not waited for. */
    static void onBackPressed(Activity activity) {
        InterstitialManager manager = interstitialManager;
        if (manager != null && manager.activity == activity && manager.interstitial.isLoaded()) {
            manager.show();
        }
    }

    /** Forgets the activity's interstitial, dropping any show still waiting for its ad. */
    static void onDestroy(Activity activity) {
        InterstitialManager manager = interstitialManager;
        if (manager != null && manager.activity == activity) {
            manager.adLoadedListener = null;
            interstitialManager = null;
        }
    }
}
