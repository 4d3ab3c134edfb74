package com.melroto.nabawya;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the given toggle every delayMillis on the main thread while running is set, so the paused
 * time label keeps blinking until stopBlinking clears the flag and removes the posted runnable.
 */
final class BlinkTimer {
    final Handler handler = new Handler(Looper.getMainLooper());
    final long delayMillis = 500;
    final Runnable runnable;
    boolean running;

    BlinkTimer(final Runnable toggle) {
        runnable = new Runnable() {
            @Override
            public void run() {
                toggle.run();
                // Clearing running alone still lets one queued toggle run before the loop ends;
                // removing the runnable from the handler stops it at once.
                if (running) {
                    handler.postDelayed(this, delayMillis);
                }
            }
        };
    }
}
