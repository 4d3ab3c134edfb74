package com.melroto.nabawya;

/**
 * Shows a live stream's server status in the track info dialog. A stream whose status could not be
 * had is remembered in lastBadHtml so it is not fetched again, and its own info is shown instead.
 */
final class StreamInfoCallback {
    private final Audio153064 activity;
    private final AudioItem item;

    StreamInfoCallback(Audio153064 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * @param info the server status, or null when it could not be fetched or read
     */
    void onStreamInfo(PlaybackCallback info) {
        if (info == null) {
            // lastBadHtml holds one URI, the last failing stream, and is set only when
            // isNewBadHtml agrees.
            if (Audio153064.isNewBadHtml(activity, item.getUri())) {
                activity.lastBadHtml = item.getUri();
            }
            // The dialog is still filled, with an empty status, so it never waits on a failed
            // fetch.
            info = PlaybackCallback.empty();
        }
        Audio153064.deliverTrackInfo(activity, item, info);
    }
}
