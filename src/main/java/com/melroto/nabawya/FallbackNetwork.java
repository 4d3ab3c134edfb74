package com.melroto.nabawya;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network that FallbackNetworkManager may choose when another network has nothing to show.
 * The manager sets listener and active before asking the network to show; lifecycle calls do
 * nothing unless a network overrides them.
 */
public abstract class FallbackNetwork {
    FallbackNetworkListener listener;
    boolean active;

    protected abstract boolean isAvailable();

    protected abstract boolean canShowIn(Activity activity, View parent);

    public abstract boolean showIn(Activity activity, ViewGroup parent, AdContainer adContainer);

    /** Also the id of the child view the network shows in. */
    protected abstract int getPriority();

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
