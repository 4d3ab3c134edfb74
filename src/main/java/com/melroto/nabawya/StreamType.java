package com.melroto.nabawya;

/**
 * How AudioService reaches remote tracks.
 */
public enum StreamType {
    /**
     * The only constant, so every StreamType value is STREAM.
     */
    STREAM
}
