package com.melroto.nabawya;

/**
 * The kind of source an AudioItem plays from.
 */
public enum AudioChannel {
    /**
     * Parcelled by name, so renaming a constant breaks AudioItem.CREATOR for stored parcels.
     */
    FILE, LIVE_STREAM;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
