package com.melroto.nabawya;

/**
 * Passes status changes of the service's cache on as a STATUS_CHANGE broadcast and to the
 * listener set on the service.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status) {
        // The broadcast always goes out first. A null listener only skips the second step.
        service.broadcastStatusChange(uri, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(uri, status);
        }
    }
}
