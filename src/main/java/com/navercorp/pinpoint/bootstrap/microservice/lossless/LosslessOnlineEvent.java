/*
 * Value that holds a host ip and pid together with the region captured when the event is built,
 * and renders them as compact brace-delimited text.
 */
package com.navercorp.pinpoint.bootstrap.microservice.lossless;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;

public class LosslessOnlineEvent {

    private String ip;

    private Integer pid;

    /**
     * A field initializer runs before the constructor body, so each new event reads the current
     * region once, at creation.
     */
    private String regionId = MicroServiceCommonUtil.getRegion();

    public LosslessOnlineEvent(String ip, Integer pid) {
        this.ip = ip;
        this.pid = pid;
    }

    @Override
    public String toString() {
        // Example: ip "h", pid 7 and region "r" give {ip:'h', pid:7, regionId:'r'}.
        return "{" + "ip:'" + ip + '\'' + ", pid:" + pid + ", regionId:'" + regionId + '\'' + '}';
    }
}
