package com.melroto.nabawya;

/**
 * Receives a track's tags once they are read.
 */
public interface MetadataListener {
    /**
     * result may be MetadataResult.empty(); any of its fields can be null.
     */
    void onMetadataExtracted(MetadataResult result);
}
