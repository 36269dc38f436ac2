/*
 * Mutable holder that pairs an app id with its timeout sync settings; both fields stay null until
 * their setters are called.
 */
package com.navercorp.pinpoint.bootstrap.microservice.common;

import com.navercorp.pinpoint.bootstrap.microservice.timeout.TimeoutSyncConfig;

public class CommonRuleConfig {

    private String appId;

    private TimeoutSyncConfig timeout;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public TimeoutSyncConfig getTimeout() {
        return timeout;
    }

    public void setTimeout(TimeoutSyncConfig timeout) {
        this.timeout = timeout;
    }

}
