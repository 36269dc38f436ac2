/*
 * Read-only view of one thread pool's name, type, sizes, task count and queue size.
 */
package com.navercorp.pinpoint.bootstrap.arms.threadpool;

public interface ThreadPoolMetricsExporter {

    String getName();

    String getType();

    int getActiveCount();

    int getCorePoolSize();

    int getMaxPoolSize();

    int getPoolSize();

    long getTaskCount();

    int getQueueSize();

}
