/*
 * Static holder for a pluggable remote config fetcher; getConfig delegates to the Getter most
 * recently passed to setGetter.
 */
package com.navercorp.pinpoint.bootstrap.config;

public class DiamondConfigGetter {
    public interface Getter {
        String getConfig(String dataId, long timeoutMs) throws Exception;

    }
    private static Getter GETTER;
    public static void setGetter(Getter getter) {
        GETTER = getter;
    }
    public static String getConfig(String dataId, long timeoutMs) throws Exception {
        return GETTER.getConfig(dataId, timeoutMs);
    }
}
