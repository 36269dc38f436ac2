package com.navercorp.pinpoint.bootstrap.microservice.outlier;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static holder that lets other code register one Dubbo27xMetrics implementation and toggle two
 * flags. Only enable is an AtomicBoolean. dubbo27 and the metrics reference are plain static
 * fields with no volatile or locking, so a write on one thread has no visibility guarantee for
 * readers on another.
 */
public class Dubbo27xMetricsCenter {

    private static Dubbo27xMetrics dubbo27xMetrics;
    private static AtomicBoolean enable = new AtomicBoolean(false);
    private static boolean dubbo27 = false;

    public static boolean isDubbo27() {
        return dubbo27;
    }

    public static void setDubbo27(boolean dubbo27) {
        Dubbo27xMetricsCenter.dubbo27 = dubbo27;
    }

    public static void enbaleDubbo27xMetrics(boolean enabled) {
        enable.set(enabled);
    }

    public static boolean getEnable() {
        return enable.get();
    }

    public static Dubbo27xMetrics getDubbo27xMetrics() {
        return dubbo27xMetrics;
    }

    public static void setDubbo27xMetrics(Dubbo27xMetrics dubbo27xMetrics) {
        Dubbo27xMetricsCenter.dubbo27xMetrics = dubbo27xMetrics;
    }

}
