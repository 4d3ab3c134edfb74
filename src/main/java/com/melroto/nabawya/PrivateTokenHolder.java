/*
 * Holds one shared PrivateConstructorToken, created once when this class initializes.
 */
package com.melroto.nabawya;

final class PrivateTokenHolder {
    public static final PrivateConstructorToken instance = new PrivateConstructorToken((byte) 0);
}
