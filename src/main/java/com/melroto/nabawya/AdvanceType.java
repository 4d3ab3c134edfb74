package com.melroto.nabawya;

/**
 * Why the playlist moves on: a user's choice, or the end of a track.
 */
public enum AdvanceType {
    /**
     * The service passes AUTOMATIC to Playlist.next only when a track completes.
     */
    MANUAL, AUTOMATIC
}
