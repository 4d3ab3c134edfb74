package com.melroto.nabawya;

/**
 * The audio player's state, broadcast by AudioService under its name.
 */
public enum PlaybackState {
    /**
     * Constant names are the value of the STATE extra and of saved playlists; renaming one makes
     * valueOf throw on the old name.
     */
    Idle, Preparing, Playing, Paused, Stopped
}
