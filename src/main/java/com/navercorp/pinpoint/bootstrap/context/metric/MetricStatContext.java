/*
 * Accumulates one named metric through increments and added values; ClassStatIntelligencer sets
 * its service type on caching.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.common.stat.ServiceType;

public interface MetricStatContext {
    public String getMetricName();

    public void increment();

    public void addValue(final long value);

    void setTags(String[] tags);

    public void setServiceType(ServiceType serviceType);

    public ServiceType getServiceType();
}
