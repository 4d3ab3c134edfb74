package com.melroto.nabawya;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: closes the dialog and forgets it, so it is not shown again on
 * recreation.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
    private final Audio153064 activity;

    TrackInfoDismissListener(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
        // removeDialog drops the managed dialog, so the next showDialog(2) builds it afresh with
        // the new track fields.
        activity.removeDialog(2);
    }
}
