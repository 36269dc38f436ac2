/*
 * Holds the metric type, service type, name and tags for one instrumented class, and caches a
 * MetricStatContext per method key. The map is copy-on-write behind a volatile field.
 * getMetricStatContext therefore reads without locking, while each write copies the current map,
 * adds the entry and publishes the new map.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.common.stat.MetricType;
import com.navercorp.pinpoint.common.stat.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class ClassStatIntelligencer {
    private volatile Map<String, MetricStatContext> metricStatContextMap;

    private final MetricType metricType;
    private final ServiceType serviceType;

    private final String name;
    private String[] tags;

    public ClassStatIntelligencer(MetricType metricType, ServiceType serviceType, String name) {
        this.metricType = metricType;
        this.serviceType = serviceType;
        this.metricStatContextMap = new HashMap<>();
        this.name = name;
    }

    /**
     * The caller must serialize writes, as ClassStatContextService does by locking this object.
     * Two unserialized writes could each copy the same old map, and one entry would be lost. The
     * context is also stamped with this class's service type before it is stored.
     */
    public void setMetricStatContext(String method, MetricStatContext metricStatContext) {
        metricStatContext.setServiceType(this.serviceType);
        Map<String, MetricStatContext> metricStatContextMap = new HashMap<>(this.metricStatContextMap);
        metricStatContextMap.put(method, metricStatContext);
        this.metricStatContextMap = metricStatContextMap;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public MetricStatContext getMetricStatContext(String method) {
        return this.metricStatContextMap.get(method);
    }

    public String getName() {
        return name;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

}
