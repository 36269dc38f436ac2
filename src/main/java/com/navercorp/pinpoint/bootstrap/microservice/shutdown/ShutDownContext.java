/*
 * Process-wide shutdown state shared through static members: a volatile shut-down flag, an
 * in-flight request counter, and maps that hold Dubbo registry, URL, server and channel objects
 * for each Dubbo flavor. Loading the class starts a single daemon thread that periodically prunes
 * expired entries from ShutdownRemoteAddressCollector. updateConfig copies non-default
 * ShutDownConfig values into MicroServiceConfig.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ShutDownContext {
    /**
     * Public and mutable so other code can record servers directly; the size constants below sit
     * alongside it as limits.
     */
    public static ConcurrentMap<String, Long> shutDownServerMap = new ConcurrentHashMap<String, Long>();
    public static final int MAX_SERVER_MAP_SIZE = 1000;
    public static final int MAX_URL_MAP_SIZE = 5000;
    private static AtomicInteger requestCount = new AtomicInteger(0);
    /**
     * volatile so a flag set by the shutdown path is seen at once by request threads checking
     * isShutDown.
     */
    private static volatile boolean SHUT_DOWN = false;
    public static ConcurrentMap<Object, Object> AlibabaDubboRegistryMap = new ConcurrentHashMap<Object, Object>();
    public static ConcurrentMap<Object, Object> AlibabaDubboProviderUrlMap = new ConcurrentHashMap<Object, Object>();
    public static ConcurrentMap<Object, Object> ApacheDubboRegistryMap = new ConcurrentHashMap<Object, Object>();
    public static ConcurrentMap<Object, Object> ApacheDubboProviderUrlMap = new ConcurrentHashMap<Object, Object>();
    /**
     * Values are WeakReferences, so this map alone does not keep the server objects reachable; a
     * get() may yield a reference whose target has already been collected.
     */
    public static ConcurrentMap<Object, WeakReference<Object>> AlibabaDubboHeaderExchangeServerMap = new ConcurrentHashMap<Object, WeakReference<Object>>();
    public static ConcurrentMap<Object, Object> AlibabaDubboReadOnlyChannelMap = new ConcurrentHashMap<Object, Object>();
    public static ConcurrentMap<String, Object> AlibabaDubboServiceConfigBeanMap = new ConcurrentHashMap<String, Object>();

    public static ConcurrentMap<Object, WeakReference<Object>> ApacheDubboHeaderExchangeServerMap = new ConcurrentHashMap<Object, WeakReference<Object>>();
    public static ConcurrentMap<Object, Object> ApacheDubboReadOnlyChannelMap = new ConcurrentHashMap<Object, Object>();

    private static long springCloudSendReadOnlyEventTime;

    public static long getSpringCloudSendReadOnlyEventTime() {
        return springCloudSendReadOnlyEventTime;
    }

    public static void setSpringCloudSendReadOnlyEventTime(long springCloudSendReadOnlyEventTime) {
        ShutDownContext.springCloudSendReadOnlyEventTime = springCloudSendReadOnlyEventTime;
    }

    /**
     * One daemon thread, so this pool never keeps the JVM alive at exit; the thread name carries
     * its id.
     */
    private static final ScheduledExecutorService CLEAN_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            thread.setName("micro-service-shutdown-remote-address-cleaner" + thread.getId());
            return thread;
        }
    });

    static {
        // periodically drop expired remote addresses
        CLEAN_POOL_EXECUTOR.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Called only to prune expired addresses; its boolean result is discarded here.
                try {
                    ShutdownRemoteAddressCollector.needWaitForRemoteAddressEmpty();
                } catch (Throwable throwable) {
                    //do nothing
                }
            }
        }, MicroServiceConfig.getRemoteAddressExpireTime(), MicroServiceConfig.getRemoteAddressExpireTime(),
                TimeUnit.MILLISECONDS);
    }

    /**
     * 递增请求资源引用数，忽略overflow
     *
     * @return 增加之后的引用个数
     */
    public static int incrementAndGetRequestCount() {
        return requestCount.incrementAndGet();
    }

    /**
     * 递减请求资源引用数，忽略overflow
     *
     * @return 减少之后的引用个数
     */
    public static int decrementAndGetRequestCount() {
        return requestCount.decrementAndGet();
    }

    /**
     * 获取请求资源引用数
     *
     * @return 引用个数
     */
    public static int getRequestCount() {
        return requestCount.get();
    }


    /**
     * A null config does nothing. Each int is applied only when it is zero or more, so 0 is a real
     * setting while the -1 default is skipped. For example, sleepTime=0 sets the shutdown wait
     * time to 0, and sleepTime=-1 leaves it unchanged.
     */
    public static void updateConfig(ShutDownConfig config) {
        if (config != null) {
            if (config.getSleepTime() >= 0) {
                MicroServiceConfig.setShutDownWaitTime(config.getSleepTime());
            }
            if (config.getRequestSpaceWaitTime() >= 0) {
                MicroServiceConfig.setRequestSpaceWaittime(config.getRequestSpaceWaitTime());
            }
            if (config.getAutoWait() != null) {
                MicroServiceConfig.setAutoWait(config.getAutoWait());
            }

            if (config.getWaitTimeDelta() >= 0) {
                MicroServiceConfig.setWaitTimeDelta(config.getWaitTimeDelta());
            }
        }
    }

    public static boolean isShutDown() {
        return SHUT_DOWN;
    }

    public static void setShutDown(boolean shutDown) {
        SHUT_DOWN = shutDown;
    }
}
