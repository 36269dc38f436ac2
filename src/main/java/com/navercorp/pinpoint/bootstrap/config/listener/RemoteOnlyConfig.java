/*
 * Marker with no methods, implemented by NetworkEndpointListener.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

public interface RemoteOnlyConfig {
}
