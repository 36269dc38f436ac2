/*
 * Turns per-call measurements into metric updates, caching one MetricStatContext per method key on
 * a shared ClassStatIntelligencer. addValue and increment resolve the context through getOrCreate.
 * getOrCreate asks the MetricKeySupplier for a method key and reads the intelligencer's map
 * without locking. On a miss it builds the metric name, obtains the context from the TraceContext
 * and stores it back. The Builder fixes the TraceContext and key supplier, so one setup can be
 * bound to several intelligencers.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;

public class ClassStatContextService<A> {
    private final TraceContext traceContext;
    private final MetricKeySupplier<A> metricKeySupplier;
    private final ClassStatIntelligencer classStatIntelligencer;

    public ClassStatContextService(TraceContext traceContext, MetricKeySupplier<A> metricKeySupplier, ClassStatIntelligencer classStatIntelligencer) {
        this.traceContext = traceContext;
        this.metricKeySupplier = metricKeySupplier;
        this.classStatIntelligencer = classStatIntelligencer;
    }

    public void addValue(long value, Object target, A args) {
        MetricStatContext metricStatContext = getOrCreate(target, args);
        // When no context was resolved, the value is dropped without error.
        if(metricStatContext != null) {
            metricStatContext.addValue(value);
        }
    }


    public void increment(Object target, A args) {
        MetricStatContext metricStatContext = getOrCreate(target, args);
        if(metricStatContext != null) {
            metricStatContext.increment();
        }
    }

    /**
     * The lock-free read serves every call after the first for a method. The recheck under the
     * intelligencer's lock keeps concurrent first calls for the same method from creating and
     * storing two contexts. The lock also serializes writes to the intelligencer's copy-on-write
     * map.
     */
    public MetricStatContext getOrCreate(Object target, A args) {
        String method = metricKeySupplier.getMethodName(args);

        MetricStatContext metricStatContext = this.classStatIntelligencer.getMetricStatContext(method);
        if(metricStatContext != null) {
            return metricStatContext;
        }

        synchronized (this.classStatIntelligencer) {
            metricStatContext = this.classStatIntelligencer.getMetricStatContext(method);
            if(metricStatContext != null) {
                return metricStatContext;
            }

            // The method key doubles as the default metric name. The name is only computed on a
            // miss, so its cost is paid once per method key.
            String metricName = metricKeySupplier.getMetricName(target, args, method);

            metricStatContext = this.traceContext.getOrCreateMetricContext(metricName, this.classStatIntelligencer.getTags(), this.classStatIntelligencer.getMetricType(), this.classStatIntelligencer.getServiceType());
            this.classStatIntelligencer.setMetricStatContext(method, metricStatContext);
        }

        return metricStatContext;
    }

    public static <A> Builder<A> builder(TraceContext traceContext, MetricKeySupplier<A> metricKeySupplier) {
        return new Builder<>(traceContext, metricKeySupplier);
    }

    public static class Builder<A> {
        private final TraceContext traceContext;
        private final MetricKeySupplier<A> metricKeySupplier;

        Builder(TraceContext traceContext, MetricKeySupplier<A> metricKeySupplier) {
            this.traceContext = traceContext;
            this.metricKeySupplier = metricKeySupplier;
        }

        public ClassStatContextService<A> build(ClassStatIntelligencer classStatIntelligencer) {
            return new ClassStatContextService<A>(traceContext, metricKeySupplier, classStatIntelligencer);
        }
    }
}
