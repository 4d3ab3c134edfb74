package com.melroto.nabawya;

import android.content.Context;
import android.content.Intent;

/**
 * What an interstitial sets aside while it covers the screen: audio that was playing is paused
 * when the ad shows and handed back to AudioService when it closes (see InterstitialAdListener).
 */
class InterstitialHelperBase {
    /** The context the ad is shown from; null when no ad is shown. */
    static Context adContext;
    /** Whether closing the ad must put back what showing it set aside. */
    static boolean restoreOnClose;
    /** The item that was playing when the ad showed. */
    static AudioItem pendingAudioItem;
    /** Whether paused audio waits to be resumed. */
    static boolean resumePending;

    /** Called as the ad shows: pauses the activity's audio if it is playing and keeps its item. */
    static void onAdShown(Context context) {
        // Set on every show, whether or not audio was paused.
        adContext = context;
        // Only an Audio153064's audio can be paused here; for any other context, the show is just
        // recorded.
        AudioService service = context instanceof Audio153064 ? ((Audio153064) context).audioService : null;
        if (service != null && service.isPlaying()) {
            pendingAudioItem = service.getCurrentItem();
            resumePending = true;
            restoreOnClose = true;
            // The pause is sent as a PAUSE start command to AudioService, not as a call on the
            // bound instance.
            context.startService(new Intent("com.melroto.nabawya.audio.action.PAUSE", null, context, AudioService.class));
        }
    }

    /** Puts back what showing the ad set aside, so the close owes nothing more. */
    static void restore(Context context) {
        // Only clears the flags; pendingAudioItem and adContext keep their values.
        restoreOnClose = false;
        resumePending = false;
    }
}
