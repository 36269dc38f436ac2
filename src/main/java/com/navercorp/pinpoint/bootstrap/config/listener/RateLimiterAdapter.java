/*
 * Throttles callers with a Guava rate limiter whose permits-per-second rate is replaced at runtime
 * when a change notification carries a new limit; tryAcquire checks without blocking.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.google.common.util.concurrent.RateLimiter;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.Map;
import java.util.Properties;

public class RateLimiterAdapter implements DiamondChangeListener {

    /**
     * Volatile so threads calling tryAcquire see a limiter swapped in by action.
     */
    private volatile RateLimiter delegate;

    public RateLimiterAdapter(int limit) {
        this.delegate = RateLimiter.create(limit);
    }

    public boolean tryAcquire() {
        return this.delegate.tryAcquire();
    }

    @Override
    public void action(Properties properties, Map<String, Object> context) {
        String limit = properties.getProperty("profiler.thresholds.limit");

        // A missing or empty property leaves the current rate unchanged.
        if (StringUtils.isEmpty(limit)) {
            return;
        }

        // A non-numeric value throws NumberFormatException and keeps the old limiter.
        this.delegate = RateLimiter.create(Integer.valueOf(limit));
    }

}
