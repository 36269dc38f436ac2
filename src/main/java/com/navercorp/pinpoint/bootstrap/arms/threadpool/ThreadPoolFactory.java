/*
 * Process-wide singleton that tracks thread pools per framework and thread pool monitors per
 * service type. Tomcat and Dubbo executors are named by reading a prefix field from their
 * ThreadFactory through reflection, then stored under that name plus "*". HSF supplies its whole
 * map at once. The initial maps are concurrent, and the getters hand out the live maps.
 */
package com.navercorp.pinpoint.bootstrap.arms.threadpool;

import com.navercorp.pinpoint.bootstrap.plugin.monitor.ThreadPoolMonitor;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.trace.ServiceType;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolFactory {

    private static final ThreadPoolFactory SINGLETON = new ThreadPoolFactory();
    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());

    public static ThreadPoolFactory getInstance(){
        return SINGLETON;
    }

    private Map<String, ThreadPoolExecutor> tomcatPoolCache = new ConcurrentHashMap<String, ThreadPoolExecutor>();
    private Map<String, ThreadPoolExecutor> hsfPoolCache = new ConcurrentHashMap<String, ThreadPoolExecutor>();
    private Map<String, ThreadPoolExecutor> dubboPoolCache = new ConcurrentHashMap<String, ThreadPoolExecutor>();

    private Map<Short, ThreadPoolMonitor> threadPoolMonitors = new ConcurrentHashMap<Short, ThreadPoolMonitor>();

    /**
     * Walks from the object's class up to, but not including, Object, and returns the first
     * declared field with that name, so a subclass field shadows one in a superclass. Returns null
     * if none is found.
     */
    public Field getDeclaredField(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    public Map<String, ThreadPoolExecutor> getDubboPoolCache() {
        return dubboPoolCache;
    }

    public Map<String, ThreadPoolExecutor> getTomcatPoolCache() {
        return tomcatPoolCache;
    }

    public Map<String, ThreadPoolExecutor> getHsfPoolCache() {
        return hsfPoolCache;
    }

    public Map<Short, ThreadPoolMonitor> getThreadPoolMonitors() {
        return threadPoolMonitors;
    }


    /**
     * Returns "" for a null executor, a missing or empty prefix field, or any Throwable, which is
     * logged. For example, a prefix of "http-nio-8080-exec-" becomes the key
     * "http-nio-8080-exec-*".
     */
    public String getThreadPoolName(ThreadPoolExecutor executor, String namePrefix) {
        if (executor == null) {
            return "";
        }
        try {
            ThreadFactory factory = executor.getThreadFactory();
            Field field = getDeclaredField(factory, namePrefix);
            if (field == null) {
                return "";
            }
            // Opens access so a private field can be read. A non-String value fails the cast and
            // lands in the catch.
            field.setAccessible(true);
            String threadPoolName = (String) field.get(factory);
            if (StringUtils.isEmpty(threadPoolName)) {
                return "";
            }
            return threadPoolName + "*";
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }

    public void registerTomcatThreadPool(ThreadPoolExecutor executor) {
        String threadPoolName = getThreadPoolName(executor, "namePrefix");
        // Pools without a readable name are not cached, and a second pool with the same name
        // replaces the first.
        if (!StringUtils.isEmpty(threadPoolName)) {
            tomcatPoolCache.put(threadPoolName, executor);
        }
    }

    public void registerDubboThreadPool(ThreadPoolExecutor executor) {
        String threadPoolName = getThreadPoolName(executor, "mPrefix");
        if (!StringUtils.isEmpty(threadPoolName)) {
            dubboPoolCache.put(threadPoolName, executor);
        }
    }

    public void registerHsfThreadPool(Map<String, ThreadPoolExecutor> poolCache) {
        // Swaps in the caller's map itself rather than copying entries, so later changes the
        // caller makes to it are visible here.
        this.hsfPoolCache = poolCache;
    }

    public void registerThreadPoolMonitor(ServiceType serviceType, ThreadPoolMonitor threadPoolMonitor) {
        if (serviceType != null && threadPoolMonitor != null) {
            // Keyed by the service type's short code, so registering again for the same type
            // replaces the earlier monitor. Null arguments are ignored.
            threadPoolMonitors.put(serviceType.getCode(), threadPoolMonitor);
            logger.info("Registered threadPoolMonitor: " + serviceType.getName());
        }
    }

    public void unregisterThreadPoolMonitor(ServiceType serviceType) {
        if (serviceType != null) {
            threadPoolMonitors.remove(serviceType.getCode());
            logger.info("Unregistered threadPoolMonitor: " + serviceType.getName());
        }
    }
}
