package com.melroto.nabawya;

/**
 * Play order of a playlist.
 */
public enum PlaylistMode {
    /**
     * SEQUENTIAL is the default a PlaylistBuilder uses unless set.
     */
    SEQUENTIAL, SHUFFLE
}
