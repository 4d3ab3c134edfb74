/*
 * Connects Audio153064 to AudioCacheService. On connect it stores the service, marks it bound,
 * asks it to load the activity's cache file and refreshes the playback mode. On disconnect it
 * clears the flag, tells the activity the service was lost and refreshes the mode again.
 */
package com.melroto.nabawya;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio153064 activity;

    AudioCacheServiceConnection(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        // The load is requested only after cacheService has been assigned, so the call has a
        // target.
        this.activity.cacheService.requestLoad("Audio153064_cache.dat");
        Audio153064.getPlaybackMode(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
        Audio153064.onCacheServiceLost(this.activity);
        Audio153064.getPlaybackMode(this.activity);
    }
}
