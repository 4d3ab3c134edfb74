package com.melroto.nabawya;

/**
 * What plays again once a track or the playlist ends.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
