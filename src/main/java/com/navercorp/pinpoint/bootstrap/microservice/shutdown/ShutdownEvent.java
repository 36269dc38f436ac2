/*
 * Immutable summary of a provider shutdown, covering timing and result of the lossless wait, going
 * offline, the read-only event and unregistration, plus region. Its toString gives brace-delimited
 * key:value text.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;

public class ShutdownEvent {

    private String ip;

    private Integer pid;

    private long losslessTime;

    private boolean result;

    private long offlineTime;

    private long readOnlyEventTime;

    private boolean readOnlyEventResult;

    private long unregisterTime;

    private String unregisterResult;

    private String regionId;

    public ShutdownEvent(String ip, Integer pid, long losslessTime, boolean result, long offlineTime, long readOnlyEventTime, boolean readOnlyEventResult, long unregisterTime, String unregisterResult) {
        this.ip = ip;
        this.pid = pid;
        this.losslessTime = losslessTime;
        this.result = result;
        this.offlineTime = offlineTime;
        this.readOnlyEventTime = readOnlyEventTime;
        this.readOnlyEventResult = readOnlyEventResult;
        this.unregisterTime = unregisterTime;
        this.unregisterResult = unregisterResult;
        // regionId is the only field not passed in; it is resolved from MicroServiceCommonUtil
        // when the event is created.
        this.regionId = MicroServiceCommonUtil.getRegion();
    }

    @Override
    public String toString() {
        // String fields ip, unregisterResult and regionId are quoted and numbers and booleans are
        // not; a null pid prints as null.
        return "{" +
                "ip:'" + ip + '\'' +
                ", pid:" + pid +
                ", losslessTime:" + losslessTime +
                ", result:" + result +
                ", offlineTime:" + offlineTime +
                ", readOnlyEventTime:" + readOnlyEventTime +
                ", readOnlyEventResult:" + readOnlyEventResult +
                ", unregisterTime:" + unregisterTime +
                ", unregisterResult:'" + unregisterResult + '\'' +
                ", regionId:'" + regionId + '\'' +
                '}';
    }
}
