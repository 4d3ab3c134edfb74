package com.melroto.nabawya;

/**
 * The cancellable metadata job that reports to a MetadataListener.
 */
public interface TaskCallback extends InfoTask {
}
