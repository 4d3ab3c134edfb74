package com.melroto.nabawya;

/**
 * How a built playlist is refreshed from its source.
 */
public enum UpdateMode {
    /**
     * The only constant, so every UpdateMode value is AUTOMATIC.
     */
    AUTOMATIC
}
