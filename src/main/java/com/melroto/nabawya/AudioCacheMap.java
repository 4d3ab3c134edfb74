/*
 * Keeps records in insertion order and creates a record on a URI's first write. Reads of an
 * unknown URI add nothing. The map round-trips through a Parcel: the private constructor reads the
 * directory, then a count, then six values per entry, in exactly the order writeToParcel writes
 * them. AudioCacheSaver and AudioCacheLoader rely on this to store the map in a file.
 */
package com.melroto.nabawya;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache: one CacheItem per track URI, and the directory its files go to. The directory
 * is "audio" under java.io.tmpdir, which Android sets to the app's cache directory. Status
 * changes go to the CacheListener, which is not parcelled.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * A shared map with no records that uses this process's cache directory.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Insertion order fixes the order writeToParcel emits records in, and a reload rebuilds them
     * in that same order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private final String directory;
    /**
     * Null until setListener is called. A map rebuilt from a Parcel starts with none, so it
     * reports nothing until one is set.
     */
    private CacheListener listener;

    public AudioCacheMap() {
        this.directory = new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    private AudioCacheMap(Parcel in) {
        this.directory = in.readString();
        // A count of zero or less yields an empty map.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = new CacheItem();
            String uri = in.readString();
            // valueOf throws on a name no CacheStatus has, and AudioCacheLoader turns that into
            // its ERROR broadcast.
            item.status = CacheStatus.valueOf(in.readString());
            item.cached = in.readInt() != 0;
            item.progress = in.readInt();
            item.filePath = in.readString();
            item.tempPath = in.readString();
            items.put(uri, item);
        }
    }

    /**
     * Finds or inserts the record, so each setter creates an entry for a URI it has not seen.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isDownloaded(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        CacheItem item = entry(uri);
        // Setting the status a URI already has is a no-op, so the listener hears only real
        // transitions.
        if (item.status != status) {
            item.status = status;
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    }

    @Override
    public CacheStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public void setCached(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public CacheItem getItem(String uri) {
        // Reads never insert: an unknown URI gets CacheItem.empty(), and contains stays false for
        // it.
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheStatus status) {
        // Progress is stored before the status change, so a listener notified by setStatus already
        // sees the new progress.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public void setFilePath(String fromURI, String filePath) {
        CacheItem item = entry(fromURI);
        item.filePath = filePath;
        // The temp path is always the file path plus FileDownloader.TEMP_SUFFIX. For example,
        // /c/audio/x.mp3 gets /c/audio/x.mp3 followed by that suffix.
        item.tempPath = filePath + FileDownloader.TEMP_SUFFIX;
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public String getTempPath(String uri) {
        return getItem(uri).tempPath;
    }

    /** A name in the cache directory made of the URI's name-based UUID and its extension. */
    @Override
    public String createFilePath(String uri) {
        // A name-based UUID depends only on the URI's bytes, so the same URI always maps to the
        // same file. A URI ending in track.mp3 gives the UUID plus ".mp3"; a URI with no extension
        // MimeTypeMap can find gives the bare UUID.
        String name = UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        return new File(directory, extension.length() > 0 ? name + "." + extension : name).getPath();
    }

    @Override
    public String getCacheDirectory() {
        return directory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This field order must match the Parcel constructor exactly; changing one side alone
        // makes saved caches unreadable.
        out.writeString(directory);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.status.name());
            out.writeInt(item.cached ? 1 : 0);
            out.writeInt(item.progress);
            out.writeString(item.filePath);
            out.writeString(item.tempPath);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap(in);
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
