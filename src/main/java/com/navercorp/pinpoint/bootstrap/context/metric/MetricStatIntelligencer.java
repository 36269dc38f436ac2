/*
 * Holds one target's metric settings (metric type, service type, name, tags) and maps method names
 * to their MetricStatContext. Lookups read the map without locking, while each write copies the
 * map, adds the entry and publishes the copy through a volatile field. The two inherited field
 * accessors always throw.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.common.stat.MetricType;
import com.navercorp.pinpoint.common.stat.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class MetricStatIntelligencer  implements MetricStatIntelligencerField {
    private final MetricType metricType;
    private final ServiceType serviceType;
    private final String name;
    private String[] tags;
    /**
     * Never changed after it is published; writers swap in a whole new map, so unlocked readers
     * always see a complete map.
     */
    private volatile Map<String, MetricStatContext> metricStatContextMap;

    public MetricStatIntelligencer(MetricType metricType, ServiceType serviceType, String name) {
        this.metricType = metricType;
        this.serviceType = serviceType;
        this.metricStatContextMap = new HashMap<String, MetricStatContext>();
        this.name = name;
    }

    @Override
    public MetricStatIntelligencerField getMetricStatIntelligencerField() {
        throw new RuntimeException("not method to run");
    }

    @Override
    public void setMetricStatIntelligencerField(MetricStatIntelligencerField metricStatIntelligencerField) {
        throw new RuntimeException("not method to run");
    }

    public void setMetricStatContext(String method, MetricStatContext metricStatContext) {
        // The context gets this intelligencer's service type before any reader can reach it.
        metricStatContext.setServiceType(this.serviceType);
        // Copy-on-write: a repeated method name replaces its old entry. In
        // MetricStatIntelligencerProcess, callers hold this object's monitor while writing.
        final Map<String, MetricStatContext> metricStatContextMap = new HashMap<String, MetricStatContext>(this.metricStatContextMap);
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
        return metricStatContextMap.get(method);
    }

    public String getName() {
        return this.name;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }
}
