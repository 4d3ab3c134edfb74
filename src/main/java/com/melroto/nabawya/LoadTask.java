package com.melroto.nabawya;

/**
 * A running playlist load, held by the activity until it ends.
 */
public interface LoadTask {
}
