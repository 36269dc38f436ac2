/*
 * Holds one application's per-service access rules and decides whether a consumer app may call a
 * given method. updateRule rebuilds the whole rule map from an MseServiceAuth and swaps in the
 * reference with one assignment rather than editing the live map in place. couldPass looks up a
 * rule by method name, falls back to the wildcard entry, and hands the decision to that
 * ServiceRule.
 */
package com.navercorp.pinpoint.bootstrap.microservice.auth;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ApplicationRule {

    /**
     * Keyed by service name, which is a method's simple name, a path, or "*" for the rule that
     * covers every method.
     */
    private ConcurrentHashMap<String, ServiceRule> services = new ConcurrentHashMap<String, ServiceRule>();

    private boolean enable = false;

    private String protocol = "DUBBO";

    private final PLogger LOGGER = PLoggerFactory.getLogger(this.getClass());

    public boolean isEnable() {
        return enable;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Returns true when rules are off or no rule covers the method, and denies the call if
     * evaluation throws. Example: with only a "*" rule present, a call to any method, even with a
     * null method, is judged by that rule.
     */
    public boolean couldPass(String consumerAppId, String method) {
        try {
            //规则没有开启，直接返回
            if (!enable) {
                return true;
            }
            //获取对应的 ServiceRule 规则，如果没有对应的规则，直接返回
            ServiceRule serviceRule = method == null ? null : services.get(method);
            if (serviceRule == null) {
                serviceRule = services.get(AuthConstants.ALL_SERVICE_NAME);
            }
            if (serviceRule == null) {
                return true;
            }
            LOGGER.info("[auth]:{}, consumerAppId:{}, method:{}", serviceRule, consumerAppId, method);
            return serviceRule.couldPass(consumerAppId);
        } catch (Throwable throwable) {
            LOGGER.error("[auth] rule evaluation error, consumerAppId:{}, method:{}", consumerAppId, method, throwable);
            return false;
        }

    }


    public boolean isNeedAuth() {
        return true;
    }

    public void updateRule(MseServiceAuth mseServiceAuth) {
        // Rules count as on only when status is 1 and the enable flag is set; status 0 with enable
        // true leaves them off.
        enable = (mseServiceAuth.getStatus() == 1) && (mseServiceAuth.getEnable());
        this.protocol = mseServiceAuth.getProtocol();
        //获取对应的 ServiceRule
        ConcurrentHashMap<String, ServiceRule> tmpServices = new ConcurrentHashMap<String, ServiceRule>();
        for (MseServiceAuth.AuthRule authRule : mseServiceAuth.getAuthRule()) {
            ServiceRule serviceRule = new ServiceRule();
            // Later checks overwrite the name, so a path beats a method and a method beats the all
            // flag.
            if (authRule.getAll() != null && authRule.getAll()) {
                serviceRule.setServiceName(AuthConstants.ALL_SERVICE_NAME);
            }
            if (authRule.getMethod() != null && authRule.getMethod().valid()) {
                serviceRule.setServiceName(authRule.getMethod().simpleName());
            }
            if (!StringUtils.isEmpty(authRule.getPath())) {
                serviceRule.setServiceName(authRule.getPath());
            }
            serviceRule.setBlack(authRule.getBlack());
            for (String consumerAppId : authRule.getAppIds()) {
                serviceRule.getConsumerAppIdList().add(consumerAppId);
            }
            // If two rules end up with the same name, the later one replaces the earlier one in
            // the map.
            tmpServices.put(serviceRule.getServiceName(), serviceRule);
        }
        this.services = tmpServices;
    }

    public ConcurrentHashMap<String, ServiceRule> getServices() {
        return services;
    }

    public void setServices(ConcurrentHashMap<String, ServiceRule> services) {
        this.services = services;
    }
}
