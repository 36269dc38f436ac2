/*
 * Tests that one pushed map of remote settings reaches each kind of DiamondChangeListener and
 * changes the static state that listener drives. A second test checks that a local system property
 * for a tracing switch beats the pushed value. The listeners write shared static fields, so both
 * tests restore them in finally. Constructing a DefaultProfilerConfig over empty properties is the
 * step used to reset that class's values.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.bootstrap.config.listener.*;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

public class DiamondProfilerConfigTest {

    @Test
    public void pushReachesEveryListener() throws Exception {
        DiamondProfilerConfig config = new DiamondProfilerConfig(new Properties(), "unused");
        // The one permit is used up here, so the later tryAcquire succeeding shows the pushed
        // limit of 1000 took over.
        RateLimiterAdapter limiter = new RateLimiterAdapter(1);
        limiter.tryAcquire();
        // Starts with SkipFilter; the pushed exclude list replaces it, which the test checks
        // through filter().
        FilterAdapter filter = new FilterAdapter(new SkipFilter<String>());
        PVGrayDiamondChangeListener gray = mock(PVGrayDiamondChangeListener.class);
        // Every listener is added before a single push, so one refresh exercises all of them.
        for (DiamondChangeListener listener : Arrays.asList(new AgentWhitelistListener(), new HttpStatusErrorListener(),
                new NetworkEndpointListener(), new RaspListener(), new QuantileEnableListener(), SpringUrlConvergeListener.getSingleton(),
                limiter, filter, new ArmsLoggerListener(), new StackCompressListener(), new OpenTracingListener(),
                new RawSqlListener(), new ExceptionStackLengthListener())) {
            config.addListener(listener);
        }
        config.addPVGrayListener(gray);
        Map<String, String> push = new HashMap<String, String>();
        push.put("profiler.exception.whitelist", "Timeout.*");
        push.put("profiler.error.skip", "418");
        // The surrounding spaces are expected to be trimmed, as the collectorIp assert shows.
        push.put("profiler.collector.ip", " 127.0.0.2 ");
        push.put("profiler.rasp.enable", "true");
        push.put("profiler.quantile.enable", "true");
        push.put("profiler.spring.url.path.excludes", "/skip/.*");
        push.put("profiler.thresholds.limit", "1000");
        // Entries are separated by a comma and a space. Both the exact path and the ** pattern
        // must match, while /api must not.
        push.put("profiler.defined.excludeurl", "/health, /static/**");
        push.put("profiler.agent.logger.level", "ERROR");
        push.put("profiler.compress.enable", "false");
        push.put("profiler.jaegerV2.enable", "true");
        push.put("profiler.jdbc.tracesqlraw", "true");
        push.put("profiler.exception.stacktrace", "7");
        try {
            // refreshDynamicConfig returns the properties after the push, so the pushed stack
            // trace value reads back as "7".
            assertEquals("7", config.refreshDynamicConfig(push).getProperty("profiler.exception.stacktrace"));
            assertTrue(AgentWhitelist.contains("java.net.SocketTimeoutException"));
            assertTrue(HttpStatusErrorConfig.contains(418));
            assertEquals("127.0.0.2", NetworkEndpointConfig.collectorIp);
            assertTrue(RaspConfig.isRaspEnable());
            assertTrue(QuantileEnableListener.enabled.get());
            // converge is expected to return false for a path that matches the pushed excludes
            // pattern.
            assertFalse(SpringUrlConvergeListener.getSingleton().converge("/skip/me"));
            assertTrue(limiter.tryAcquire());
            assertTrue(filter.filter("/static/a.js") && filter.filter("/health"));
            assertFalse(filter.filter("/api"));
            assertFalse(PLoggerFactory.getLogger("any").isWarnEnabled());
            assertFalse(ArmsApmConstants.enableStackCompress);
            assertTrue(DefaultProfilerConfig.isJaegerEnable());
            // rawSql and stackTraceNum are private statics read through staticField; the pushed
            // string "7" arrives as the int 7.
            assertEquals(true, staticField("rawSql"));
            assertEquals(7, staticField("stackTraceNum"));
            // The gray value goes to the PV gray listener, checked on the mock.
            config.refreshPVDynamicConfig("gray");
            verify(gray).action("gray");
        } finally {
            // Undoes each listener's static effect so that later tests see the defaults.
            PLogger.setLoggerLevel("TRACE");
            ArmsApmConstants.enableStackCompress = true;
            AgentWhitelist.setWhitelist("");
            QuantileEnableListener.enabled.set(false);
            NetworkEndpointConfig.collectorIp = null;
            new DefaultProfilerConfig(new Properties());
        }
    }

    @Test
    public void localTracingSwitchOutranksTheRemoteValue() throws Exception {
        // Set before the config is built; this local value must win over the pushed true.
        System.setProperty("profiler.zipkinV2.enable", "false");
        try {
            DiamondProfilerConfig config = new DiamondProfilerConfig(new Properties(), "unused");
            config.addListener(new OpenTracingListener());
            config.refreshDynamicConfig(Collections.singletonMap("profiler.zipkinV2.enable", "true"));
            assertFalse(DefaultProfilerConfig.isZipkinEnable());
        } finally {
            System.clearProperty("profiler.zipkinV2.enable");
            // Rebuilding the default config restores the tracing switches after the property is
            // cleared.
            new DefaultProfilerConfig(new Properties());
        }
    }

    private static Object staticField(String name) throws Exception {
        // getDeclaredField finds only fields declared on DefaultProfilerConfig itself, and passing
        // null to get reads a static field.
        Field field = DefaultProfilerConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
