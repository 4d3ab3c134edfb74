package com.melroto.nabawya;

/**
 * Posted by updateSeekBar one second ahead while the service plays, so the seek bar and time label
 * follow it. Any other queued run is dropped first, so only one chain of updates is ever pending.
 * onStop nulls the seek bar, which ends the chain; onStart's updateSeekBar starts it again.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Audio153064 activity;

    ProgressUpdateRunnable(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.seekBar != null) {
            // Drops any other queued run of this runnable before updateSeekBar posts the next, so
            // updates never pile up.
            activity.seekBar.removeCallbacks(this);
            activity.updateSeekBar();
        }
    }
}
