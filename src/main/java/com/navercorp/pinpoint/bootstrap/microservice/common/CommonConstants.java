/*
 * Builds data ids and service ids from app and service names, and keeps a shared, thread-safe
 * registry of subscribed app ids, each mapped to the time it was last added.
 */
package com.navercorp.pinpoint.bootstrap.microservice.common;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CommonConstants {

    /**
     * Keyed by app id, with the System.currentTimeMillis() value of the latest add; adding the
     * same id again overwrites its timestamp and does not create a second entry.
     */
    private static final ConcurrentMap<String, Long> SUBSCRIBE_APP_IDS = new ConcurrentHashMap<>();

    public static final String COMMON_DATA_ID = "micro.service.common.";

    public static String getCommonDataId(String appId) {
        // Example: appId "a@b" gives "micro.service.common.a-b"; a null appId throws
        // NullPointerException.
        return COMMON_DATA_ID + appId.replace("@", "-");
    }

    public static void addSubscribeAppId(String appId) {
        SUBSCRIBE_APP_IDS.put(appId, System.currentTimeMillis());
    }

    public static List<String> getAllSubscribeAppIds() {
        // Returns a new list, so callers can change it without touching the registry.
        return new LinkedList<>(SUBSCRIBE_APP_IDS.keySet());
    }

    public static Set<Map.Entry<String, Long>> getSubscribeAppEntrySet() {
        // A live view of the concurrent map, so removing through it also removes from the
        // registry.
        return SUBSCRIBE_APP_IDS.entrySet();
    }

    public static void removeSubscribeAppIds(String key) {
        SUBSCRIBE_APP_IDS.remove(key);
    }

    public static String getServiceId(String serviceName, String version, String group) {
        if (serviceName == null) {
            return null;
        }
        if (version == null) {
            version = "";
        }
        if (group == null) {
            group = "";
        }
        // Example: ("svc", null, "g") gives "svc::g".
        return serviceName + ":" + version + ":" + group;
    }
}
