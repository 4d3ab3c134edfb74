/*
 * Walks the device's network interfaces and answers true at the first one that is up and is not
 * loopback.
 */
package com.melroto.nabawya;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network: some interface other than loopback is up.
 */
final class NetworkChecker {
    private NetworkChecker() {
    }

    static boolean isAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when no interfaces are found, which counts as
            // no network.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // An interface that cannot be queried ends the check with no network, even if a later
            // interface is up.
            return false;
        }
        return false;
    }
}
