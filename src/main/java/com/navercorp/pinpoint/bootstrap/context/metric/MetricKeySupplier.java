/*
 * Supplies the cache key and the metric name ClassStatContextService uses.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

public interface MetricKeySupplier<A> {
    public String getMethodName(A args);
    public String getMetricName(Object target, A args, String defaultName);
}
