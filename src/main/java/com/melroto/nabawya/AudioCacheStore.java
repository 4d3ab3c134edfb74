package com.melroto.nabawya;

/**
 * What the audio cache keeps per track URI: its download status, whether its file is cached,
 * the saved playback progress and where the file lives.
 */
public interface AudioCacheStore {
    void setListener(CacheListener listener);

    boolean contains(String uri);

    boolean isDownloaded(String uri);

    void setStatus(String uri, CacheStatus status);

    CacheStatus getStatus(String uri);

    void setCached(String uri, boolean cached);

    /**
     * AudioCacheMap returns an empty item for an unknown URI, never null.
     */
    CacheItem getItem(String uri);

    void setProgress(String uri, int progress);

    void setProgressStatus(String uri, int progress, CacheStatus status);

    /**
     * AudioCacheMap also sets the temp path here, to the file path plus the temp suffix.
     */
    void setFilePath(String fromURI, String filePath);

    String getFilePath(String uri);

    String getTempPath(String uri);

    String createFilePath(String uri);

    String getCacheDirectory();
}
