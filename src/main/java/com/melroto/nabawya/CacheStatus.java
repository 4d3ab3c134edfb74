package com.melroto.nabawya;

/**
 * Where a track stands in the audio cache.
 */
public enum CacheStatus {
    /**
     * A deleted file's entry goes back to READY (see DeleteCallback).
     */
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
