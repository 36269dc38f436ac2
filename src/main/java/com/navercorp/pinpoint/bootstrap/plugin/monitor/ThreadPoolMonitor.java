/*
 * Describes a sampled thread pool by name, type and service type, with its pool sizes, active and
 * task counts, queue length, and a value looked up by key.
 */
package com.navercorp.pinpoint.bootstrap.plugin.monitor;

import com.navercorp.pinpoint.common.trace.ServiceType;

public interface ThreadPoolMonitor {
    public static final int NULL_VALUE = -1;

    public String getName();

    public String getType();

    public ServiceType getServiceType();

    public long getValue(String key);

    public int getCorePoolSize();

    public int getPoolSize();

    public int getMaxPoolSize();

    public int getActiveCount();

    public long getTaskCount();

    int getQueueSize();
}
