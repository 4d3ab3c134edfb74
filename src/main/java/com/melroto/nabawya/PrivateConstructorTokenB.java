/*
 * Can be constructed only through the package-private byte constructor; the marker byte has no
 * effect.
 */
package com.melroto.nabawya;

public final class PrivateConstructorTokenB {
    private PrivateConstructorTokenB() {
    }

    PrivateConstructorTokenB(byte marker) {
        this();
    }
}
