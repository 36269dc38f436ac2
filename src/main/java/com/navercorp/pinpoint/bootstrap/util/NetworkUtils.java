/*
 * Picks the host's IPv4 address to report by walking the network interfaces in the order the
 * platform lists them, and falls back to loopback.
 */
package com.navercorp.pinpoint.bootstrap.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {

    private static final String LOOPBACK_IP = "127.0.0.1";

    private NetworkUtils() {
    }

    /**
     * @return the first IPv4 address of an active, non-loopback interface, or "127.0.0.1" if there
     * is none
     */
    public static String getHostIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the machine has no interfaces, so null is
            // checked before iterating.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        // The first match wins, so on a host with several addresses the result
                        // depends on the interface order.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
            // fall back to loopback
        }
        // Reached both when no address qualifies and when listing the interfaces throws.
        return LOOPBACK_IP;
    }
}
