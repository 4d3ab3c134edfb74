package com.melroto.nabawya;

/**
 * Closes the progress dialog, fills the track info from the stream's status, then shows the track
 * info dialog, headed with the item's title when the info has none.
 */
final class AudioPlaybackStarter implements Runnable {
    final Audio153064 activity;
    final AudioItem item;
    final PlaybackCallback playbackCallback;

    AudioPlaybackStarter(Audio153064 activity, AudioItem item, PlaybackCallback playbackCallback) {
        this.activity = activity;
        this.item = item;
        this.playbackCallback = playbackCallback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        this.activity.removeDialog(3);
        Audio153064.setStreamTrackInfo(this.activity, this.item, this.playbackCallback);
        Audio153064.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio153064.showTrackTitle(this.activity, this.item.getTitle());
    }
}
