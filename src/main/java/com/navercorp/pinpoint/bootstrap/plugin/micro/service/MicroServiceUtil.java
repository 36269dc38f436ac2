/*
 * Holds process-wide static state shared across microservice-related code. That state is
 * concurrent registries keyed by class or string, two atomic class-loader slots, a list of names,
 * and plain strings read and written through paired static accessors. Nothing enforces an order of
 * calls, so each accessor returns null until its setter has run. The one piece of logic,
 * parseKeyValuePairs, turns an ampersand-separated key=value payload into a map.
 */
package com.navercorp.pinpoint.bootstrap.plugin.micro.service;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MicroServiceUtil {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(MicroServiceUtil.class);

    /**
     * Values are raw WeakReferences, so a referent may already be cleared and callers must
     * null-check get().
     */
    public static ConcurrentHashMap<Class, WeakReference> REGISTRY_MAP = new ConcurrentHashMap<Class, WeakReference>();

    public static ConcurrentHashMap<String, Object> EUREKA_MULTI_REGISTRY_MAP = new ConcurrentHashMap<String, Object>();

    public static ConcurrentHashMap<String, Object> NACOS_MULTI = new ConcurrentHashMap<String, Object>();

    public static ConcurrentHashMap<String, WeakReference> DUBBO_VERSION = new ConcurrentHashMap<String, WeakReference>();

    public static ConcurrentHashMap<String, String> NACOS_LOGGING_CLASS_NAME = new ConcurrentHashMap<String, String>();

    public static AtomicReference<ClassLoader> pingpointClassLoader = new AtomicReference<ClassLoader>(null);

    public static AtomicReference<ClassLoader> appClassLoader = new AtomicReference<ClassLoader>(null);

    public static ConcurrentHashMap<String, WeakReference> springCloudLoadBalancerReferMap = new ConcurrentHashMap<String, WeakReference>();

    public static List<String> scServiceNames = new ArrayList<String>();

    public final static String VERSION_SPLIT = ":" ;

    /**
     * Plain static fields with no locking or volatile; each starts null and the last setter call
     * wins.
     */
    private static String springCloudServerIp = null;

    private static String springCloudServerPort = null;
    private static String springCloudServerName = null;

    private static String tomcatContextPath = null;
    private static String tomcatStartPort = null;

    public static String getTomcatContextPath() {
        return tomcatContextPath;
    }

    public static void setTomcatContextPath(String tomcatContextPath) {
        MicroServiceUtil.tomcatContextPath = tomcatContextPath;
    }

    public static String getTomcatStartPort() {
        return tomcatStartPort;
    }

    public static void setTomcatStartPort(String tomcatStartPort) {
        MicroServiceUtil.tomcatStartPort = tomcatStartPort;
    }

    public static String getSpringCloudServerIp() {
        return springCloudServerIp;
    }

    public static void setSpringCloudServerIp(String springCloudServerIp) {
        MicroServiceUtil.springCloudServerIp = springCloudServerIp;
    }

    public static String getSpringCloudServerPort() {
        return springCloudServerPort;
    }

    public static String getSpringCloudServerName() {
        return springCloudServerName;
    }

    public static void setSpringCloudServerPort(String springCloudServerPort) {
        MicroServiceUtil.springCloudServerPort = springCloudServerPort;
    }

    public static void setSpringCloudServerName(String springCloudServerName) {
        MicroServiceUtil.springCloudServerName = springCloudServerName;
    }

    /**
     * Splits on "&", then each piece on its first "=" only, so "a=1&b=x=y" gives {a=1, b=x=y} with
     * both sides trimmed. A repeated key keeps its last value. A piece with no "=" makes parts[1]
     * throw; the catch then logs and returns the pairs built so far. For example, "a=1&c" yields
     * {a=1}, and "&a=1" yields an empty map because its first piece is empty. An empty payload
     * returns an empty map before any split.
     */
    public static Map<String, String> parseKeyValuePairs(String payload) {
        HashMap<String, String> pairs = new HashMap<String, String>();
        if (StringUtils.isEmpty(payload)) {
            return pairs;
        }
        try {
            String[] keyVals = payload.split("&");
            for(String keyVal : keyVals) {
                String[] parts = keyVal.split("=", 2);
                pairs.put(parts[0].trim(), parts[1].trim());
            }
        } catch (Throwable t) {
            MicroServiceUtil.LOGGER.warn("parse key value pairs error,{}", payload);
        }
        return pairs;
    }
}
