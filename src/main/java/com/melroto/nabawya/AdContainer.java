package com.melroto.nabawya;

/**
 * Holds a shown ad for its network; the networks here never show one, so it carries nothing.
 */
public final class AdContainer {
}
