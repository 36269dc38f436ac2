/*
 * Global tracing-protocol switches, resolved from three layered sources: forced system properties,
 * remotely pushed settings and plain system properties. reload flattens a pushed JSON document
 * into dotted keys, merges them into the shared properties table, and then re-reads each enable
 * flag through readString. The is*Enable getters only parse the cached strings, so a change shows
 * up in them after reload or readPropertyValues runs. The connected flag is a separate value that
 * callers set and read; nothing else here touches it.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.alibaba.middleware.common.fastjson.JSON;
import com.alibaba.middleware.common.fastjson.JSONObject;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GlobalProfilerConfig {
    private static final PLogger logger = PLoggerFactory.getLogger(GlobalProfilerConfig.class.getName());

    private static final String SPLITTER = ".";

    /**
     * Shared store of flattened remote keys; reload only adds or overwrites entries and never
     * removes them.
     */
    private static Properties properties = new Properties();

    private static boolean diamondConnected = false;
    private static String eagleEyeEnable = null;
    private static String zipkinEnable = null;
    private static String jaegerEnable = null;
    private static String w3cEnable = null;
    private static String skywalkingEnable = null;


    private static final String GLOBAL_PREFIX = "g.";

    private static final String FORCE_PREFIX = "f.";

    /**
     * Lookup order, for "profiler.zipkin.enable": system property "f.g.profiler.zipkin.enable"
     * first, then the remote key "profiler.zipkin.enable", then system property
     * "g.profiler.zipkin.enable", and finally defaultValue.
     */
    public static String readString(String propertyName, String defaultValue) {
        String systemPropertyName = GLOBAL_PREFIX + propertyName;
        String forceSystemPropertyName = FORCE_PREFIX + systemPropertyName;
        String value = System.getProperty(forceSystemPropertyName, null);
        if (value != null) {
            logger.warn("Read '" + propertyName + "' from system forced property: " + value);
            return value;
        }
        value = properties.getProperty(propertyName, null);
        if (value != null) {
            logger.warn("Read '" + propertyName + "' from property: " + value);
            return value;
        }
        value = System.getProperty(systemPropertyName, defaultValue);
        logger.warn("Read '" + propertyName + "' from system property: " + value);
        return value;
    }


    /**
     * A null or empty configInfo, or a document with no "profiler" object, still re-reads the
     * flags, so system-property changes take effect.
     */
    public static void reload(String configInfo) {
        Map<String, String> newConfig = new HashMap<String, String>();

        if (configInfo != null && !configInfo.isEmpty()) {
            JSONObject object = JSON.parseObject(configInfo);
            JSONObject profiler = object.getJSONObject("profiler");
            if (profiler != null) {
                // For {"profiler":{"zipkin":{"enable":true}}}, this yields the key
                // "profiler.zipkin.enable" with the value "true", which matches the names read
                // below.
                recursiveResolve("profiler", profiler, newConfig);
            }
        }

        for (Map.Entry<String, String> entry : newConfig.entrySet()) {
            properties.setProperty(entry.getKey(), entry.getValue());
        }
        readPropertyValues();
    }

    private static void recursiveResolve(String prefix, JSONObject object, Map<String, String> result) {
        for (String key : object.keySet()) {
            Object value = object.get(key);
            if (value == null) {
                // Null JSON values are skipped, so they leave any earlier value in place.
                continue;
            }
            if (value instanceof JSONObject) {
                recursiveResolve(prefix + SPLITTER + key, (JSONObject) value, result);
            } else {
                // Any non-object leaf, arrays included, is stored as its toString form.
                result.put(prefix + SPLITTER + key, value.toString());
            }
        }
    }

    static void readPropertyValues() {
        zipkinEnable = readString("profiler.zipkin.enable", null);
        jaegerEnable = readString("profiler.jaeger.enable", null);
        eagleEyeEnable = readString("profiler.eagleeye.enable", null);
        w3cEnable = readString("profiler.w3c.enable", null);
        skywalkingEnable = readString("profiler.skywalking.enable", null);
    }

    /**
     * Boolean.parseBoolean turns a null or unset flag into false.
     */
    public static boolean isZipkinEnable() {
        return Boolean.parseBoolean(zipkinEnable);
    }

    public static boolean isEagleEyeEnable() {
        return Boolean.parseBoolean(eagleEyeEnable);
    }

    public static boolean isJaegerEnable() {
        return Boolean.parseBoolean(jaegerEnable);
    }

    public static boolean isW3cEnable() {
        return Boolean.parseBoolean(w3cEnable);
    }

    public static boolean isSkyWalkingEnable() {
        return Boolean.parseBoolean(skywalkingEnable);
    }

    public static class ResponseObject {
        String userId;
        public String getUserId() {
            return userId;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static boolean isDiamondConnected() {
        return diamondConnected;
    }

    public static void setDiamondConnected(boolean connected) {
        GlobalProfilerConfig.diamondConnected = connected;
    }

    /**
     * Reads only the remote table, with no system-property layers.
     */
    public static boolean readBoolean(String propertyName, boolean defaultValue) {
        String value = properties.getProperty(propertyName, Boolean.toString(defaultValue));
        return Boolean.parseBoolean(value);
    }
}
