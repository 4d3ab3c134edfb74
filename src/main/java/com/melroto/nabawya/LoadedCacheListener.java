package com.melroto.nabawya;

/**
 * Same as ServiceCacheListener, for a cache that came from AudioCacheLoader: reaches the service
 * through the loader receiver.
 */
final class LoadedCacheListener implements CacheListener {
    /**
     * The service is reached through receiver.service on each call, never kept here.
     */
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status) {
        // The broadcast goes out first; the service's own listener is told after, and only if it
        // is set.
        receiver.service.broadcastStatusChange(uri, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(uri, status);
        }
    }
}
