/*
 * Holds one service's consumer app id list and its black or white list mode, and decides by list
 * membership whether a consumer may pass.
 */
package com.navercorp.pinpoint.bootstrap.microservice.auth;

import java.util.ArrayList;
import java.util.List;

public class ServiceRule {

    private String serviceName = null;

    private boolean black = true;

    private boolean needAuth = true;

    private List<String> consumerAppIdList = new ArrayList<String>();

    private List<String> ipList = new ArrayList<String>();

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public List<String> getIpList() {
        return ipList;
    }

    public List<String> getConsumerAppIdList() {
        return consumerAppIdList;
    }

    public void setConsumerAppIdList(List<String> consumerAppIdList) {
        this.consumerAppIdList = consumerAppIdList;
    }

    /**
     * A new rule starts in blacklist mode with an empty list, so it lets every consumer through.
     * Example: with list [a] and black false, a passes and b is refused; with black true, a is
     * refused and b passes. An id that appears twice in the list behaves the same as one that
     * appears once.
     */
    public boolean couldPass(String consumerAppId) {
        //白名单模式 black == false ; 黑名单模式 == true
        //如果在黑名单中，即代表不能放行
        if (consumerAppIdList.contains(consumerAppId) && !black) {
            return true;
        }
        if (!consumerAppIdList.contains(consumerAppId) && black) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ServiceRule{" +
                "serviceName='" + serviceName + '\'' +
                ", black=" + black +
                ", needAuth=" + needAuth +
                ", consumerAppIdList=" + consumerAppIdList +
                ", ipList=" + ipList +
                '}';
    }
}
