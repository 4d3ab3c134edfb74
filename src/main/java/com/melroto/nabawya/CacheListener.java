package com.melroto.nabawya;

/**
 * Told by an AudioCacheStore when the status of one of its entries changes.
 */
public interface CacheListener {
    /**
     * Called with the entry's URI and the status it has just taken.
     */
    void onStatusChanged(String uri, CacheStatus status);
}
