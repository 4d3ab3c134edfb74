package com.melroto.nabawya;

/**
 * A fallback network slot; the network is not rebuilt here, so it keeps FallbackNetwork's
 * never-available behaviour.
 */
public final class FallbackNetworkMu extends FallbackNetwork {
}
