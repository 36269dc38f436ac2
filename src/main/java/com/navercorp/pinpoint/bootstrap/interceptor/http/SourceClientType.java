/*
 * Classifies request sources by substring pattern and by id. match scans the constants in
 * declaration order and returns the first one that has any pattern contained in the target, so
 * earlier constants win where patterns overlap. fromString looks a constant up by its exact id
 * through a map built once when the enum loads. The endpoint and discoverable flags are fixed per
 * constant and concern call-chain handling, not the client itself.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum SourceClientType {

    BROWSER("Browser", true, false, "Endpoint|Browser"),
    ANDROID("Android", true, false, "Endpoint|Android"),

    KUBE_PROBE("Kubernetes Probe", false, true, "kube-probe"),

    /**
     * Constants built with the shorter constructor have both the endpoint and discoverable flags
     * false.
     */
    UNMONITORED_BROWSER("UnmonitoredBrowser", "Firefox/", "Chromium/", "Chrome/", "Safari/", "MSIE", "Trident", "Opera/", "OPR/", "Seamonkey"),

    UNMONITORED_ANDROID("UnmonitoredAndroid", "Android");


    private static final Map<String, SourceClientType> ENUM_MAP;
    static {
        Map<String, SourceClientType> map = new HashMap<>();
        for (SourceClientType srcType : SourceClientType.values()) {
            map.put(srcType.getId(), srcType);
        }
        ENUM_MAP = Collections.unmodifiableMap(map);
    }

    private String id;
    private String[] patterns;

    //From here to down, these are related to the call chain, not source (client) type
    private boolean endpoint;
    private boolean discoverable;


    SourceClientType(String id, String... patterns) {
        this(id, false, false, patterns);
    }
    SourceClientType(String id, boolean endpoint, boolean discover, String... patterns) {
        this.endpoint = endpoint;
        this.discoverable = discover;
        this.id = id;
        this.patterns = patterns;
    }

    public final String getId() {
        return this.id;
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    @Override
    public final String toString() {
        return name() + "[id=" + id + ",patterns=" + Arrays.toString(patterns) + "]";
    }

    /**
     * The target must be non-null because contains is called on it, and no match returns null.
     * Example: "Mozilla/5.0 (Linux; Android 10) Chrome/90" hits UNMONITORED_BROWSER through
     * "Chrome/" before UNMONITORED_ANDROID is tried.
     */
    public static final SourceClientType match(String target) {
        for (SourceClientType clientType : SourceClientType.values()) {
            for (String pattern : clientType.patterns) {
                if (target.contains(pattern)) {
                    return clientType;
                }
            }
        }

        return null;
    }

    /**
     * Matches the id, not the constant name: "Browser" gives BROWSER, while "BROWSER" gives null.
     */
    public static SourceClientType fromString(String id) {
        return ENUM_MAP.get(id);
    }

    public boolean isEndpoint() {
        return endpoint;
    }
}
