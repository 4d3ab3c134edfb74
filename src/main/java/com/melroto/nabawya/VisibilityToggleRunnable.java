package com.melroto.nabawya;

import android.view.View;

/**
 * Each run flips timeHidden and sets the time view to match, so repeated posts blink the
 * label. A null view leaves the flag unchanged.
 */
final class VisibilityToggleRunnable implements Runnable {
    final Audio153064 activity;

    VisibilityToggleRunnable(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.timeHidden) {
                // INVISIBLE, not GONE, so the layout keeps its space.
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeHidden = !this.activity.timeHidden;
        }
    }
}
