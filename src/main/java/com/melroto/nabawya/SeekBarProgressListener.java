/*
 * Applies the user's drags of the seek bar. It seeks the audio service while a playlist is
 * playing, and updates the shown time whenever a service exists.
 */
package com.melroto.nabawya;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio153064 activity;

    SeekBarProgressListener(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, not by touch, is ignored, so only user drags reach the service.
        if (fromUser) {
            if (this.activity.audioService != null) {
                if (this.activity.isPlayingPlaylist()) {
                    this.activity.audioService.seekTo(progress);
                }
                // The time label follows the drag even when no playlist is playing, as long as the
                // service exists.
                this.activity.setCurrentTime(Audio153064.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
