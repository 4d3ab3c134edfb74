/*
 * Holds a single PrivateConstructorTokenB, built when this class first initializes.
 */
package com.melroto.nabawya;

final class PrivateTokenHolderB {
    public static final PrivateConstructorTokenB instance = new PrivateConstructorTokenB((byte) 0);
}
