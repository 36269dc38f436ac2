/*
 * Collector endpoint addresses, null until NetworkEndpointListener stores a non-empty value.
 */
package com.navercorp.pinpoint.bootstrap.config;

public class NetworkEndpointConfig {
    public static String collectorIp = null;
    public static String spanIp = null;
    public static String statIp = null;
    public static String tcpIp = null;
    public static String msIp = null;
}
