/*
 * Tests the thread pool factory singleton and the metrics exporter container. The factory caches
 * executors under a name pattern built from a prefix field of their thread factory, and keeps
 * thread pool monitors keyed by service type code. The nested thread factories matter only through
 * the names and values of their private fields. The expected cache keys are a field's value
 * followed by "*". Both singletons keep their state between tests.
 */
package com.navercorp.pinpoint.bootstrap.arms.threadpool;

import com.navercorp.pinpoint.bootstrap.plugin.monitor.ThreadPoolMonitor;
import com.navercorp.pinpoint.common.trace.ServiceType;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

public class ThreadPoolFactoryTest {

    /**
     * Its namePrefix field holds the value the Tomcat cache key is expected to be built from.
     */
    static class TomcatStyleFactory implements ThreadFactory {
        private final String namePrefix = "http-nio-8080-exec-";

        public Thread newThread(Runnable r) {
            return new Thread(r, namePrefix);
        }
    }

    /**
     * Adds an mPrefix field on top of the inherited namePrefix. A pool using this factory is
     * expected to be accepted as a Dubbo pool, unlike one that has only namePrefix.
     */
    static class DubboStyleFactory extends TomcatStyleFactory {
        private final String mPrefix = "DubboServerHandler-";
    }

    /**
     * Single-thread executor with an unbounded queue. No task is ever submitted, so only its
     * thread factory matters to the test.
     */
    private static ThreadPoolExecutor pool(ThreadFactory factory) {
        return new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
    }

    @Test
    public void registersPoolsByThreadFactoryPrefixAndMonitorsByServiceType() {
        ThreadPoolFactory factory = ThreadPoolFactory.getInstance();
        ThreadPoolExecutor tomcat = pool(new TomcatStyleFactory());
        ThreadPoolExecutor dubbo = pool(new DubboStyleFactory());
        ThreadPoolExecutor notDubbo = pool(new TomcatStyleFactory());
        factory.registerTomcatThreadPool(tomcat);
        factory.registerDubboThreadPool(dubbo);
        // A Tomcat-style pool offered as a Dubbo pool is expected to be rejected, since its
        // factory has no mPrefix field.
        factory.registerDubboThreadPool(notDubbo);

        // The key is the prefix value with "*" appended, so "http-nio-8080-exec-" becomes
        // "http-nio-8080-exec-*".
        assertSame(tomcat, factory.getTomcatPoolCache().get("http-nio-8080-exec-*"));
        assertFalse(factory.getDubboPoolCache().containsValue(notDubbo));
        assertSame(dubbo, factory.getDubboPoolCache().get("DubboServerHandler-*"));

        Map<String, ThreadPoolExecutor> hsf = new HashMap<String, ThreadPoolExecutor>();
        // The HSF map is expected to be kept as the very instance passed in.
        factory.registerHsfThreadPool(hsf);
        assertSame(hsf, factory.getHsfPoolCache());

        ThreadPoolMonitor monitor = mock(ThreadPoolMonitor.class);
        factory.registerThreadPoolMonitor(ServiceType.YIT_REPLAY, monitor);
        // Monitors are looked up by the service type's short code, 9950 here, not by the
        // ServiceType object, which compares by identity.
        assertSame(monitor, factory.getThreadPoolMonitors().get(ServiceType.YIT_REPLAY.getCode()));
        factory.unregisterThreadPoolMonitor(ServiceType.YIT_REPLAY);
        assertNull(factory.getThreadPoolMonitors().get(ServiceType.YIT_REPLAY.getCode()));
    }

    @Test
    public void containerKeepsRegisteredExporters() {
        ThreadPoolMetricsExporter exporter = mock(ThreadPoolMetricsExporter.class);
        ThreadPoolMetricsContainer.getInstance().register(exporter);
        // Registering null is expected to be ignored rather than stored.
        ThreadPoolMetricsContainer.getInstance().register(null);
        assertTrue(ThreadPoolMetricsContainer.getInstance().getExporters().contains(exporter));
        assertFalse(ThreadPoolMetricsContainer.getInstance().getExporters().contains(null));
    }
}
