/*
 * Listens for cache broadcasts for the activity; each one only calls the static isCacheEnabled,
 * which returns false, and nothing is updated.
 */
package com.melroto.nabawya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio153064 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio153064.isCacheEnabled();
    }
}
