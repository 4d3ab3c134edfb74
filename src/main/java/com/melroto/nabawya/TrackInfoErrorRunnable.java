package com.melroto.nabawya;

/**
 * When a track's tags cannot be read, replaces the progress dialog with the info dialog holding only
 * the item's own title and description (the same view a stream without server status gets).
 */
final class TrackInfoErrorRunnable implements Runnable {
    private final Audio153064 activity;
    private final AudioItem item;

    TrackInfoErrorRunnable(Audio153064 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Runs the starter inline on this thread and reuses its path from the progress dialog to
        // the info dialog.
        new AudioPlaybackStarter(activity, item, PlaybackCallback.empty()).run();
    }
}
