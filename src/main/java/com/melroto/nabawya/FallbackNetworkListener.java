package com.melroto.nabawya;

import android.app.Activity;
import android.view.View;

/**
 * Told by a shown network when it failed (move on to the next network) or succeeded (start over).
 */
public interface FallbackNetworkListener {
    void showFallbackNetwork(Activity activity, View fallbackableView);

    /**
     * Called after a success, so the next round starts again at the first network.
     */
    void resetFallbackIndex();
}
