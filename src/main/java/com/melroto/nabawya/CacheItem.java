package com.melroto.nabawya;

/**
 * One entry of the audio cache. AudioCacheMap changes it; everyone else reads it.
 */
public final class CacheItem {
    /**
     * One instance is returned for every URI the cache lacks, so a change to its fields would show
     * for all of them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheStatus status = CacheStatus.NONE;
    boolean cached;
    int progress;
    /**
     * Paths start empty rather than null, so readers can use them without a null check.
     */
    String filePath = "";
    String tempPath = "";

    /** The entry returned for a URI the cache does not hold. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheStatus getStatus() {
        return status;
    }

    public boolean isCached() {
        return cached;
    }

    public int getProgress() {
        return progress;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTempPath() {
        return tempPath;
    }
}
