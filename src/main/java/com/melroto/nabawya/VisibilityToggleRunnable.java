package com.melroto.nabawya;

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
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the layout keeps its space.
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            if (!this.activity.hasPendingSeek) {
                nextState = true;
            }
            this.activity.hasPendingSeek = nextState;
        }
    }
}
