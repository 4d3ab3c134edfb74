package com.melroto.nabawya;

import android.widget.ScrollView;

/**
 * Scrolls the track info text back to the saved offset once the dialog's view is laid out.
 */
final class ScrollRestorer implements Runnable {
    private final Audio153064 activity;
    private final ScrollView scrollView;

    ScrollRestorer(Audio153064 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Before layout the content has no height, so the offset would be clamped to zero.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
