/*
 * Holds one pending timeout change for a Dubbo service: a version string, which
 * TimeoutConfigSyncUtil sets to its creation time in milliseconds, and a map from timeout keys to
 * their new values.
 */
package com.navercorp.pinpoint.bootstrap.microservice.timeout;

import java.util.Map;

/**
 *
 * 超时动态更新
 */
public class DubboTimeoutUpdate {

    /*
     * 修改是否生效的version
     */
    private String updateVersion;

    /*
     * 修改后的超时时间
     */
    private Map<String, Long> updateConfig;


    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public Map<String, Long> getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(Map<String, Long> updateConfig) {
        this.updateConfig = updateConfig;
    }
}
