/*
 * Records the outcome of a lossless shutdown step together with this host's address and region,
 * and formats it as brace-delimited text.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;
import com.navercorp.pinpoint.bootstrap.util.NetworkUtils;

public class OnsShutdownEvent {
    private String ip;

    private long losslessTime;

    private boolean success;

    private String result;

    private String regionId;

    public OnsShutdownEvent(long losslessTime, boolean success, String result) {
        // ip and regionId are looked up when the event is built, not passed in, so they reflect
        // the host's state at construction.
        this.ip = NetworkUtils.getHostIp();
        this.losslessTime = losslessTime;
        this.success = success;
        this.result = result;
        this.regionId = MicroServiceCommonUtil.getRegion();
    }

    @Override
    public String toString() {
        return "{" +
                "ip:'" + ip + '\'' +
                ", losslessTime:" + losslessTime +
                ", result:" + result +
                ", success:" + success +
                ", regionId:'" + regionId + '\'' +
                '}';
    }
}
