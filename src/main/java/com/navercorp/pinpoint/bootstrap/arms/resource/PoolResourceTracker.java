/*
 * Keeps one ResourceTracker per PoolID in a process-wide singleton. A tracker is created lazily on
 * the first record and dropped by releasePool. Releasing a resource or querying trace ids on an
 * unknown pool does nothing or returns an empty set.
 */
package com.navercorp.pinpoint.bootstrap.arms.resource;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PoolResourceTracker {

    private static final PoolResourceTracker INSTANCE = new PoolResourceTracker();

    /**
     * Used as the size of each new per-pool ResourceTracker; the default constructor passes 128.
     */
    private final int capacity;

    private ConcurrentHashMap<PoolID, ResourceTracker> cache = new ConcurrentHashMap<PoolID, ResourceTracker>();

    PoolResourceTracker() {
        this(128);
    }

    PoolResourceTracker(int capacity) {
        this.capacity = capacity;
    }

    public static PoolResourceTracker getSingleton() {
        return INSTANCE;
    }

    /**
     * release a resource
     */
    public void releaseResource(PoolID instance, String resourceId, long releaseTimeMs) {
        ResourceTracker resourceTracker = this.cache.get(instance);
        if (null == resourceTracker) {
            // A release for a pool that was never recorded, or was already removed by releasePool,
            // is dropped silently.
            return;
        }

        resourceTracker.release(resourceId, releaseTimeMs);
    }

    /**
     * release a resource pool
     */
    public void releasePool(PoolID instance) {
        this.cache.remove(instance);
    }

    public void record(PoolID instance, String traceId, String resourceId, long obtainTimeMs) {
        ResourceTracker resourceTracker = this.cache.get(instance);
        if (null == resourceTracker) {
            // Re-checking under the map's lock stops two threads racing on a first record from
            // each installing a tracker and losing the other's entries.
            synchronized (this.cache) {
                resourceTracker = this.cache.get(instance);
                if (null == resourceTracker) {
                    resourceTracker = new ResourceTracker(capacity);
                    this.cache.put(instance, resourceTracker);
                }
            }
        }

        resourceTracker.record(traceId, resourceId, obtainTimeMs);
    }

    public Set<String> getTraceIds(PoolID poolID, String currentTraceId, long startTime, long endTime) {
        ResourceTracker resourceTracker = this.cache.get(poolID);
        if (null == resourceTracker) {
            return Collections.emptySet();
        }

        return resourceTracker.getTraceIds(currentTraceId, startTime, endTime);
    }
}
