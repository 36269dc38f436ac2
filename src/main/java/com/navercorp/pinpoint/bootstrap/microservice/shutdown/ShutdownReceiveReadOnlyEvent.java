/*
 * Records that a client received a read-only notice from a provider at a given timestamp, tagged
 * with this host's region.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;

public class ShutdownReceiveReadOnlyEvent {
    private String clientIp;

    private String providerIp;

    private long timestamp;

    private String regionId;

    public ShutdownReceiveReadOnlyEvent(String clientIp, String providerIp, long timestamp) {
        this.clientIp = clientIp;
        this.providerIp = providerIp;
        this.timestamp = timestamp;
        this.regionId = MicroServiceCommonUtil.getRegion();
    }

    @Override
    public String toString() {
        // Each toString call also writes a line to standard output. That printed line omits
        // regionId, while the returned text includes it.
        System.out.println("ShutdownReceiveReadOnlyEvent{" +
                ", clientIp='" + clientIp + '\'' +
                ", providerIp='" + providerIp + '\'' +
                ", timeStamp=" + timestamp +
                '}');

        return "{" +
                "clientIp:'" + clientIp + '\'' +
                ", providerIp:'" + providerIp + '\'' +
                ", regionId:'" + regionId + '\'' +
                ", timestamp:" + timestamp +
                '}';
    }
}
