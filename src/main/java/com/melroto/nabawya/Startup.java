package com.melroto.nabawya;

import android.app.Activity;
import android.content.Intent;

/**
 * Start-up work of the launcher activity: the audio service is started, not only bound, so that
 * playback outlives the screen once the activity unbinds in onStop.
 */
final class Startup {
    private Startup() {
    }

    static void init(Activity activity) {
        // The explicit class means the intent always reaches AudioService; the action only labels
        // it.
        activity.startService(new Intent("com.melroto.nabawya.audio.action.START", null, activity, AudioService.class));
    }
}
