package com.melroto.nabawya;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A network slot that is never available and never shows (ad networks are not rebuilt); showIn
 * always returns false so callers fall through.
 */
public final class FallbackNetworkIota extends FallbackNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean canShowIn(Activity activity, View parent) {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup parent, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
