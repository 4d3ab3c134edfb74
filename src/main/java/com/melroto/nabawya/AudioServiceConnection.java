/*
 * Connects Audio153064 to AudioService and reconciles their playlists. On connect it stores the
 * service, refreshes the seek bar and the paused display, then either adopts the service's
 * playlist or hands the activity's playlist to the service. Finally it signals that the service is
 * ready.
 */
package com.melroto.nabawya;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio153064 activity;

    AudioServiceConnection(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio153064.getTag(this.activity);
        // A paused service is mirrored in the UI right away, before any playlist work.
        if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio153064.showPausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // The service already has a non-empty playlist. It is adopted only when the activity's
            // playlist matches it; otherwise this branch changes nothing.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setPlaybackMode(Audio153064.getPlaybackMode(this.activity));
                    Audio153064.getPlaybackMode(this.activity);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist, or an empty one, so the activity's playlist is
                // pushed to it along with the current playback mode.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlaybackMode(Audio153064.getPlaybackMode(this.activity));
            }
            Audio153064.getPlaybackMode(this.activity);
            // The first track plays once and the flag is then cleared, so a later reconnect does
            // not replay it.
            if (this.activity.pendingRestore) {
                Audio153064.playFirstTrack(this.activity);
                Audio153064.clearPendingRestore(this.activity);
            }
        }
        // Runs even when the activity has no playlist.
        Audio153064.onAudioServiceReady(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference stays set.
        this.activity.serviceConnected = false;
    }
}
