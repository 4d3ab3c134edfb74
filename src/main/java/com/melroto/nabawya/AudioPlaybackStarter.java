package com.melroto.nabawya;

/**
 * Closes the loading dialog, prepares playback, then shows the track dialog with the title.
 */
final class AudioPlaybackStarter implements Runnable {
    final Audio153064 activity;
    final AudioItem itemToPlay;
    final PlaybackCallback playbackCallback;

    AudioPlaybackStarter(Audio153064 activity, AudioItem itemToPlay, PlaybackCallback playbackCallback) {
        this.activity = activity;
        this.itemToPlay = itemToPlay;
        this.playbackCallback = playbackCallback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        this.activity.removeDialog(3);
        Audio153064.setStreamTrackInfo(this.activity, this.itemToPlay, this.playbackCallback);
        Audio153064.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio153064.showTrackTitle(this.activity, this.itemToPlay.getTitle());
    }
}
