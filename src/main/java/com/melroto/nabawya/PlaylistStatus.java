package com.melroto.nabawya;

/**
 * The playlist manager's last job and its outcome.
 */
public enum PlaylistStatus {
    /**
     * Parsed by name from broadcasts, so renaming a constant breaks receivers.
     */
    NONE, LOADING, LOADED, NOT_LOADED, EXPANDING, EXPANDED, SAVING, SAVED, ERROR_EXPANDING, ERROR_SAVING
}
