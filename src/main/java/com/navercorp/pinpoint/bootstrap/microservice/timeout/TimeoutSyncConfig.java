/*
 * Carries the pushed timeout config read by TimeoutConfigSyncUtil.sync: service id, then consumer
 * app id or "*", then method or "*" to timeout.
 */
package com.navercorp.pinpoint.bootstrap.microservice.timeout;

import java.util.Map;

public class TimeoutSyncConfig {

    private Map<String, Map<String, Map<String, Long>>> dubbo;

    public Map<String, Map<String, Map<String, Long>>> getDubbo() {
        return dubbo;
    }

    public void setDubbo(Map<String, Map<String, Map<String, Long>>> dubbo) {
        this.dubbo = dubbo;
    }
}
