/*
 * Each setter stores one tag and returns the same builder, so calls can be chained, and a tag that
 * is never set stays null. build passes the current values to a new MetadataResult and leaves the
 * builder unchanged, so it can be built again or changed further.
 */
package com.melroto.nabawya;

/**
 * Collects tag values one by one and makes a MetadataResult of them.
 */
public final class MetadataResultBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MetadataResultBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MetadataResultBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public MetadataResultBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public MetadataResultBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public MetadataResultBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public MetadataResultBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public MetadataResult build() {
        return new MetadataResult(title, artist, album, year, duration, genre);
    }
}
