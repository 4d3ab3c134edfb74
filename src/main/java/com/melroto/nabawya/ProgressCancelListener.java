package com.melroto.nabawya;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" progress dialog stops the running info fetch.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Audio153064 activity;

    ProgressCancelListener(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            // cancel(true) may interrupt the fetch. onPostExecute then drops its result.
            activity.infoTask.cancel(true);
        }
        // Cleared even when no task ran.
        Audio153064.clearInfoTask(activity);
        Audio153064.clearPendingInfoItem(activity);
    }
}
