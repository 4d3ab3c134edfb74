package com.melroto.nabawya;

/**
 * Shows a file's tags in the track info dialog, in place of the progress dialog. A tag the file does
 * not carry falls back to the playlist item's own value.
 */
final class TrackInfoCallback implements MetadataListener {
    private final Audio153064 activity;
    private final AudioItem item;

    TrackInfoCallback(Audio153064 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataExtracted(MetadataResult result) {
        activity.trackInfoTitle = orElse(result.getTitle(), item.getTitle());
        activity.trackInfoArtist = orElse(result.getArtist(), item.getArtist());
        activity.trackInfoAlbum = orElse(result.getAlbum(), item.getAlbum());
        activity.trackInfoYear = orElse(result.getYear(), item.getYear());
        // This path never has server status, so the shoutcast line is always empty here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The finished job and its pending item are dropped before the dialog is shown.
        Audio153064.clearInfoTask(activity);
        Audio153064.clearPendingInfoItem(activity);
        Audio153064.resetTrackInfoScroll(activity);
        // As in AudioPlaybackStarter: the progress dialog goes before the info dialog is shown.
        activity.removeDialog(3);
        // Set before showDialog so the info dialog comes back if the activity is recreated.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private static String orElse(String tag, String own) {
        // An empty tag counts as missing, as null does, so the item's own value shows instead.
        return ((tag != null) && (tag.length() > 0)) ? tag : own;
    }
}
