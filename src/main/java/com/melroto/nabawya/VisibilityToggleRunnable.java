package com.melroto.nabawya;

import android.view.View;

/**
 * Each run flips hasPendingSeek and sets the time view to match, so repeated posts blink the
 * label. A null view leaves the flag unchanged.
 */
final class VisibilityToggleRunnable implements Runnable {
    final Audio153064 activity;

    VisibilityToggleRunnable(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean nextState = false;
        if (this.activity.currentTimeView != null) {
            if (this.activity.hasPendingSeek) {
                // INVISIBLE, not GONE, so the layout keeps its space.
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.activity.hasPendingSeek) {
                nextState = true;
            }
            this.activity.hasPendingSeek = nextState;
        }
    }
}
