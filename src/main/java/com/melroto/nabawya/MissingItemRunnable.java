package com.melroto.nabawya;

import android.widget.Toast;

/**
 * The progress dialog was shown with no item to fetch info for: closes it and tells the user.
 */
final class MissingItemRunnable implements Runnable {
    private final Audio153064 activity;

    MissingItemRunnable(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // removeDialog discards the dialog rather than only hiding it, so it is built afresh the
        // next time it is shown.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
