/*
 * Instances can be made only through the package-private byte constructor, and the byte value is
 * ignored.
 */
package com.melroto.nabawya;

public final class PrivateConstructorToken {
    private PrivateConstructorToken() {
    }

    PrivateConstructorToken(byte marker) {
        this();
    }
}
