/*
 * Checks that OutlierConfig.newInstance keeps one config per rpc type, seeded from
 * profiler.dubbo.* and profiler.sc.* system properties. It also checks that
 * MicroServiceOutlierConfigListener applies pushed profiler.outlier.* properties to those same
 * instances. The shared map is cleared before and after, and the properties removed, so other
 * tests start fresh.
 */
package com.navercorp.pinpoint.bootstrap.microservice.outlier;

import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OutlierConfigTest {

    @Test
    public void startsFromSystemPropertiesAndTakesPushedValues() {
        // Clearing the map forces newInstance to read the properties set below.
        OutlierConfig.rpcTypeToQosConfigMap.clear();
        System.setProperty("profiler.dubbo.requestThreshold", "5");
        System.setProperty("profiler.dubbo.maxIsolationRate", "1.5");
        System.setProperty("profiler.sc.isOutlierEnabled", "true");
        System.setProperty("profiler.sc.isolationTime", "oops");
        try {
            OutlierConfig dubbo = OutlierConfig.newInstance(OutlierConfig.DUBBO_RPCTYPE);
            OutlierConfig sc = OutlierConfig.newInstance(OutlierConfig.SC_RPCTYPE);
            // Rpc type "7" returns the same object as DUBBO_RPCTYPE.
            assertSame(dubbo, OutlierConfig.newInstance("7"));
            assertEquals(5, dubbo.getRequestThreshold());
            // Start-up values skip the 0..1 check of the setters.
            assertEquals(1.5, dubbo.getMaxIsolationRate(), 0);
            // Only sc had its enable property set, so dubbo stays off.
            assertFalse(dubbo.isOutlierEnabled());
            assertTrue(sc.isOutlierEnabled());
            // A bad number stops loading there; it and later fields keep their defaults.
            assertEquals(30000L, sc.getIsolationTime());

            Properties pushed = new Properties();
            // Pushed values are parsed field by field. "TRUE" enables, but "yes" does not. The bad
            // time window "x" keeps 10, and the isolation time after it still applies.
            // maxIsolationRate 2 fails the 0..1 setter check, so 1.5 stays. requestThreshold was
            // not pushed, so it keeps 5.
            pushed.setProperty("profiler.outlier.dubbo.outlierEnabled", "TRUE");
            pushed.setProperty("profiler.outlier.dubbo.errorRateThreshold", "0.3");
            pushed.setProperty("profiler.outlier.dubbo.maxIsolationRate", "2");
            pushed.setProperty("profiler.outlier.springCloud.outlierEnabled", "yes");
            pushed.setProperty("profiler.outlier.springCloud.timeWindowInSeconds", "x");
            pushed.setProperty("profiler.outlier.springCloud.isolationTime", "9000");
            MicroServiceOutlierConfigListener listener = new MicroServiceOutlierConfigListener();
            listener.action(pushed, null);
            assertTrue(dubbo.isOutlierEnabled());
            assertEquals(0.3, dubbo.getErrorRateThreshold(), 0);
            assertEquals(1.5, dubbo.getMaxIsolationRate(), 0);
            assertEquals(5, dubbo.getRequestThreshold());
            assertFalse(sc.isOutlierEnabled());
            assertEquals(10, sc.getTimeWindowInSeconds());
            assertEquals(9000L, sc.getIsolationTime());
        } finally {
            System.clearProperty("profiler.dubbo.requestThreshold");
            System.clearProperty("profiler.dubbo.maxIsolationRate");
            System.clearProperty("profiler.sc.isOutlierEnabled");
            System.clearProperty("profiler.sc.isolationTime");
            OutlierConfig.rpcTypeToQosConfigMap.clear();
        }
    }
}
