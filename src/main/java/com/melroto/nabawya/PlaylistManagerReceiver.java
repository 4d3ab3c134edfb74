/*
 * Handles Audio153064_PlaylistManager's results. A loaded or expanded playlist replaces the
 * activity's playlist with the stored repeat and shuffle modes, is synced with the audio service
 * and redrawn; a failed load starts an expansion, and an expansion error stops the spinner.
 * Whether the service was playing this playlist is decided before the swap.
 */
package com.melroto.nabawya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver
extends BroadcastReceiver {
    final Audio153064 activity;

    public PlaylistManagerReceiver(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wasPlayingThisPlaylist = true;
        String action = intent.getAction();
        if ("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service counts as playing this playlist unless it is absent or holds a different
            // one; a service without a playlist counts as playing it. The check uses the old
            // playlist, before the replacement below.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                wasPlayingThisPlaylist = false;
            }
            // Modes come from preferences, so the stored choice replaces whatever modes the
            // delivered playlist had.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio153064_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current track and state across before
                // the list is shown.
                Audio153064.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio153064.showPlaylist(this.activity, this.activity.getListView());
                Audio153064.updateModeIndicators(this.activity);
                // Only the loaded path saves here; expansions ask the manager to save through the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                this.activity.savePlaylist();
                // wasPlayingThisPlaylist is true only with a service, so audioService is non-null
                // here.
                if (wasPlayingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio153064.shouldUpdateSeekBar();
                this.activity.updateSeekBar();
                Audio153064.isSeeking();
                // A paused service on this playlist restarts the blinking time after the screen is
                // rebuilt.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio153064.startBlinking(this.activity);
                }
                Audio153064.isCacheEnabled();
            }
        } else if ("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved playlist, it is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                wasPlayingThisPlaylist = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio153064_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio153064.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio153064.showPlaylist(this.activity, this.activity.getListView());
                Audio153064.updateModeIndicators(this.activity);
                if (wasPlayingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio153064.isCacheEnabled();
            }
            // The spinner stops even when no playlist was delivered.
            this.activity.hideProgressAction();
        } else if (!"com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.ERROR".equals(action)) {
            String extra = intent.getStringExtra("com.melroto.nabawya.PlaylistManager.extra.STATUS");
            if (extra != null) {
                // valueOf throws for a status name not in PlaylistStatus; only ERROR_EXPANDING
                // acts.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(extra);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
