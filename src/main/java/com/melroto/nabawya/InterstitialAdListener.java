/*
 * Forwards interstitial ad events to an InterstitialManager. Both load success and load failure
 * end the loading state. Closing the ad can restore the app and resume audio through AudioService,
 * then hands control back to the manager.
 */
package com.melroto.nabawya;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialManager manager;

    InterstitialAdListener(InterstitialManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdClosed() {
        this.manager.adLoadedListener = null;

        Context context = InterstitialHelperBase.adContext;
        // Restores only when a context was recorded and restoreOnClose is set.
        if (context != null && InterstitialHelperBase.restoreOnClose) {
            InterstitialHelperBase.restore(context);

            if (InterstitialHelperBase.pendingAudioItem != null) {
                // A pending item is sent to AudioService with the PLAY_IF_PAUSED action, then
                // cleared so that a later close does not send it again.
                Intent launchIntent = new Intent("com.melroto.nabawya.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                launchIntent.putExtra("com.melroto.nabawya.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(launchIntent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.resumePending = false;
            }
        }

        // Cleared on every close, whether or not the restore ran.
        InterstitialHelperBase.adContext = null;

        this.manager.handleClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        this.manager.finishLoading();
        // The loaded listener is dropped before handleLoadFailed runs.
        this.manager.adLoadedListener = null;
        this.manager.handleLoadFailed();
    }

    @Override
    public final void onAdLoaded() {
        this.manager.finishLoading();
    }
}
