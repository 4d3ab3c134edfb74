package com.melroto.nabawya;

/**
 * The tags read from one track; any of them may be null when the file does not carry it.
 */
public final class MetadataResult {
    /**
     * Every field is final and null, so one instance can serve all unreadable files.
     */
    private static final MetadataResult EMPTY = new MetadataResult(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private: outside code gets results from MetadataResultBuilder or empty().
     */
    MetadataResult(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The shared result with no tags, given when a file could not be read.
     */
    public static MetadataResult empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
