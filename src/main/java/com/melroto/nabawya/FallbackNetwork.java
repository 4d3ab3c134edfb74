package com.melroto.nabawya;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network that FallbackNetworkManager may choose when another network has nothing to show.
 * The manager sets listener and active before asking the network to show. Ad networks are not
 * rebuilt here: unless a network overrides them, it is never available, never shows (so callers
 * fall through), and its lifecycle calls do nothing.
 */
public abstract class FallbackNetwork {
    FallbackNetworkListener listener;
    boolean active;

    /**
     * By default the network reports itself unavailable.
     */
    protected boolean isAvailable() {
        return false;
    }

    protected boolean canShowIn(Activity activity, View parent) {
        return false;
    }

    /**
     * False tells the caller nothing was shown, so it falls through to the next network.
     */
    public boolean showIn(Activity activity, ViewGroup parent, AdContainer adContainer) {
        return false;
    }

    /** Also the id of the child view the network shows in. */
    protected int getPriority() {
        return 0;
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
