/*
 * Turns the audio service's state, position, now-playing and error broadcasts into updates of the
 * activity's buttons, seek bar, time and title. Broadcasts are ignored unless the service is
 * playing the activity's own playlist, so playback of another playlist leaves this screen alone.
 * The activity registers it in onStart and unregisters it in onStop.
 */
package com.melroto.nabawya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver
extends BroadcastReceiver {
    final Audio153064 activity;

    public AudioServiceReceiver(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.melroto.nabawya.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.melroto.nabawya.extra.STATE");
                intent.getIntExtra("com.melroto.nabawya.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or not a PlaybackState name.
                switch (PlaybackState.valueOf(stateExtra)) {
                    // Preparing shows the pause button ahead of playback and resets progress to
                    // "0:00".
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio153064.setPlayPauseState(this.activity, true);
                        Audio153064.stopBlinking(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    // A stop clears the title unless it already shows the no_track placeholder.
                    case Stopped: {
                        Audio153064.resetSeekBar(this.activity);
                        Audio153064.setPlayPauseState(this.activity, false);
                        Audio153064.stopBlinking(this.activity);
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    // updateSeekBar restarts the one-second progress updates.
                    case Playing: {
                        Audio153064.shouldUpdateSeekBar();
                        this.activity.updateSeekBar();
                        Audio153064.setPlayPauseState(this.activity, true);
                        Audio153064.stopBlinking(this.activity);
                        break;
                    }
                    // Paused shows the play button and starts the time blinking.
                    case Paused: {
                        Audio153064.setPlayPauseState(this.activity, false);
                        Audio153064.startBlinking(this.activity);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list redraws after every state broadcast so its rows match the new state.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.melroto.nabawya.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position update is dropped.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.melroto.nabawya.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio153064.formatTime(position));
                } else {
                    Audio153064.isSeeking();
                }
            } else if ("com.melroto.nabawya.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio153064.showsNowPlayingText();
                String text = intent.getStringExtra("com.melroto.nabawya.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. Non-empty text becomes "" while the
                // service is stopped and the title is not the placeholder, so a stopped player
                // keeps a blank title.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.melroto.nabawya.broadcast.TRACK_CHANGED".equals(action)
                    && "com.melroto.nabawya.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.melroto.nabawya.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
