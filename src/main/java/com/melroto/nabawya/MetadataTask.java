package com.melroto.nabawya;

/**
 * A running metadata fetch, cancelled when the activity stops.
 */
public interface MetadataTask extends InfoTask {
}
