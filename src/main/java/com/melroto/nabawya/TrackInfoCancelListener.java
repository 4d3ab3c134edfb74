package com.melroto.nabawya;

import android.content.DialogInterface;

/**
 * Back on the track info dialog: closes the dialog and forgets it, as its OK button does.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    private final Audio153064 activity;

    TrackInfoCancelListener(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared before removal so a recreated activity does not reopen the dialog.
        activity.showingTrackInfo = false;
        activity.removeDialog(2);
    }
}
