/*
 * Turns pushed Dubbo timeout configuration into per-service DubboTimeoutUpdate objects that other
 * code looks up by service id. sync receives the config for one appId, builds an update for each
 * service through getUpdate, and stores it in a static map keyed by service id. A second static
 * map remembers which service ids each appId last produced, so services missing from a new push
 * are removed. Both maps are shared state across calls.
 */
package com.navercorp.pinpoint.bootstrap.microservice.timeout;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutConfigSyncUtil {

    public static final String ALL = "*";

    public static final String MSE_TIMEOUT_VERSION = "mse.timeout.version";

    public static final String BEFORE_TIMEOUT = "timeout.before";

    public static final String APPEND_BEFORE_KEY = ".before";

    public static final String TIMEOUT_KEY = "timeout";

    public static final String APPEND_TIMEOUT_KEY = ".timeout";


    /**
     * dubbo服务更新内容List
     */
    private static ConcurrentHashMap<String, DubboTimeoutUpdate> dubboServiceUpdates = new ConcurrentHashMap<String, DubboTimeoutUpdate>();


    /**
     * 实时配置缓存，用来判断增/删
     */
    private static ConcurrentHashMap<String, Set<String>> appIdDubboService = new ConcurrentHashMap<String, Set<String>>();


    public static DubboTimeoutUpdate getDubboServiceUpdate(String serviceId) {
        return dubboServiceUpdates.get(serviceId);
    }

    public static void removeDubboServiceUpdate(String serviceId) {
        dubboServiceUpdates.remove(serviceId);
    }

    /**
     * A null, empty or service-less config clears every service recorded for appId. Otherwise
     * services are upserted first and stale ones are deleted afterwards.
     */
    public static void sync(String appId, TimeoutSyncConfig timeoutSyncConfig) {

        // appId为null或空时不处理
        if (appId == null || appId.isEmpty()) {

            return;
        }

        // 配置为空时，删除该appId下已有的服务配置
        if (timeoutSyncConfig == null || timeoutSyncConfig.getDubbo() == null || timeoutSyncConfig.getDubbo().size() == 0) {

            Set<String> services = appIdDubboService.remove(appId);
            if (services != null && services.size() > 0) {

                for (String serviceId : services) {
                    removeDubboServiceUpdate(serviceId);
                }
            }

            return;
        }

        Map<String, Map<String, Map<String, Long>>> dubboConfig = timeoutSyncConfig.getDubbo();
        Set<String> updateSet = new HashSet<String>();
        for (String serviceId : dubboConfig.keySet()) {


            // A null result means no settings apply to this consumer, so any earlier update for
            // the service is dropped.
            DubboTimeoutUpdate dubboTimeoutUpdate = getUpdate(dubboConfig.get(serviceId));
            if (dubboTimeoutUpdate == null) {

                if (dubboServiceUpdates.containsKey(serviceId)) {

                    removeDubboServiceUpdate(serviceId);
                }
                continue;
            }

            updateSet.add(serviceId);
            dubboServiceUpdates.put(serviceId, dubboTimeoutUpdate);
        }

        // deleteIds holds the service ids recorded last time that are absent now. For example, old
        // {a, b} and new {b, c} give {a}.
        Set<String> deleteIds = null;
        Set<String> oldSet = appIdDubboService.get(appId);
        if (oldSet != null && oldSet.size() > 0) {
            if (updateSet.size() == 0) {
                deleteIds = oldSet;
            } else {
                deleteIds = new HashSet<String>();
                for (String id : oldSet) {
                    if (!updateSet.contains(id)) {
                        deleteIds.add(id);
                    }
                }
            }
        }

        // If every service yielded no update, the old set stays recorded for appId while its
        // updates are removed below.
        if (updateSet.size() > 0) {
            appIdDubboService.put(appId, updateSet);
        }

        if (deleteIds != null && deleteIds.size() > 0) {
            for (String serviceId : deleteIds) {
                removeDubboServiceUpdate(serviceId);
            }
        }

    }

    /**
     * Merges the "*" settings with this app's own settings, with app values winning, and rewrites
     * the keys. For example, with {"*": {"*": 3000, "sayHello": 1000}, "myApp": {"sayHello":
     * 2000}} and app id myApp, the result is {"timeout": 3000, "sayHello.timeout": 2000}. putAll
     * writes into the incoming "*" map itself.
     */
    private static DubboTimeoutUpdate getUpdate(Map<String, Map<String, Long>> serviceTimeout) {

        String consumerId = MicroServiceCommonUtil.getAppId();
        Map<String, Long> allConfig = serviceTimeout.get(ALL);
        Map<String, Long> thisConsumerConfig = serviceTimeout.get(consumerId);

        if (allConfig != null && allConfig.size() > 0) {
            if (thisConsumerConfig != null && thisConsumerConfig.size() > 0) {

                allConfig.putAll(thisConsumerConfig);
            }
        } else {
            // 有可能为null或者""
            allConfig = thisConsumerConfig;
        }

        if (allConfig == null || allConfig.isEmpty()) {

            return null;
        }

        DubboTimeoutUpdate update = new DubboTimeoutUpdate();
        // The version is the current time, so each sync yields a new version even when the values
        // have not changed.
        update.setUpdateVersion(String.valueOf(System.currentTimeMillis()));

        Map<String, Long> map = new HashMap<String, Long>();
        Iterator<Map.Entry<String, Long>> iterator = allConfig.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry<String, Long> entry = iterator.next();
            String key = entry.getKey();
            Long value = entry.getValue();

            if (ALL.equals(key)) {
                // key == "*"
                map.put(TIMEOUT_KEY, value);
                continue;
            }

            // Method names are trimmed before ".timeout" is appended, so " foo" and "foo" map to
            // the same key.
            map.put(key.trim() + APPEND_TIMEOUT_KEY, value);
        }

        update.setUpdateConfig(map);
        return update;
    }

}
