package com.navercorp.pinpoint.bootstrap.arms.resource;

import com.navercorp.pinpoint.bootstrap.arms.FIFOMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResourceTracker {

    /**
     * Tolerance in ms applied at each end of the matched time range.
     */
    private static final int FIX_TIME_MS = 50;
    private final Map<Resource, ResourceHolder> cache;

    public ResourceTracker(int capacity) {
        // Oldest entries are evicted once capacity is reached, so old holders may vanish before
        // release.
        this.cache = new FIFOMap<Resource, ResourceHolder>(capacity);
    }

    public void record(String traceId, String resourceId, long obtainTimeMs) {
        synchronized (this.cache) {
            // Re-obtaining the same resource id replaces the earlier holder.
            this.cache.put(new Resource(resourceId), new ResourceHolder(Thread.currentThread(), traceId, obtainTimeMs));
        }
    }

    public void release(String resourceId, long releaseTimeMs) {
        Resource resource = new Resource(resourceId);
        ResourceHolder resourceHolder = null;
        synchronized (this.cache) {
            resourceHolder = this.cache.get(resource);
        }

        if (null != resourceHolder) {
            // Written outside the lock; the volatile field makes it visible to later scans.
            resourceHolder.setReturnTimeMs(releaseTimeMs);
        }
    }

    /**
     * Get the trace ids of holders whose usage matches the given time range
     */
    public Set<String> getTraceIds(final String currentTraceId, long startTime, long endTime) {
        synchronized (this.cache) {
            return doGetTraceIds(currentTraceId, startTime, endTime, this.cache);
        }
    }

    /**
     * Matches the (obtainMs, returnMs) pair of each holder against the given time range,
     * allowing an error of FIX_TIME_MS on each end
     * @param currentTraceId:
     * current traceId
     * @param startTime:
     * Time when the resource was requested
     * @param endTime:
     * Time when the resource was returned
     * @param cache:
     * Recorded resource holders
     * @return traceid found
     */
    private Set<String> doGetTraceIds(final String currentTraceId, long startTime, long endTime, Map<Resource, ResourceHolder> cache) {
        // Checks the field, not the parameter; both are the same map from getTraceIds.
        if (this.cache.isEmpty()) {
            return Collections.emptySet();
        }
        // Example: startTime 1000, endTime 1300 gives usedTime 300; a holder held 180ms plus 100ms
        // tolerance is 280 and is skipped.
        long usedTime = endTime - startTime;
        Set<String> traceIds = new HashSet<String>();
        Iterator<Map.Entry<Resource, ResourceHolder>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Resource, ResourceHolder> entry = iterator.next();
            ResourceHolder item = entry.getValue();
            // A returned holder that was held much shorter than the used time cannot match this
            // query, so skip it; a later query with a shorter used time may still match it
            if (item.getReturnTimeMs() > 0 && (item.getReturnTimeMs() - item.getObtainTimeMs() + FIX_TIME_MS * 2 < usedTime)) {
                continue;
            }
            // Holders not yet returned, or with return not after obtain, never match.
            // currentTraceId is not used in the filter.
            if (item.getReturnTimeMs() > item.getObtainTimeMs() &&
                    item.getReturnTimeMs() > startTime &&
                    // obtained no later than startTime plus the error
                    item.getObtainTimeMs() - startTime <= FIX_TIME_MS &&
                    // returned no later than endTime plus the error
                    item.getReturnTimeMs() - endTime <= FIX_TIME_MS &&
                    item.getReturnTimeMs() - item.getObtainTimeMs() + FIX_TIME_MS * 2 >= usedTime) {
                traceIds.add(item.getTraceId());
            }
        }

        return traceIds;
    }

}
