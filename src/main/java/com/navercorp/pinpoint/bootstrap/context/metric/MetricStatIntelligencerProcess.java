/*
 * Counts calls and records values per method on instrumented targets. Each call drops a null
 * target or one rejected by isTargetInstanceof. It then derives a method name from the arguments,
 * finds or creates the target's MetricStatIntelligencer, and under that the method's
 * MetricStatContext. Both lookups use double-checked locking: the intelligencer is created under
 * the target's monitor, and contexts are fetched from the TraceContext under the intelligencer's
 * monitor. Subclasses supply the type check, the naming and where the field is stored.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;

public abstract class MetricStatIntelligencerProcess<O> {
    private final TraceContext traceContext;

    public MetricStatIntelligencerProcess(TraceContext traceContext) {
        this.traceContext = traceContext;
    }

    /**
     * The Object[] and single-argument overloads differ only in which getMethodName hook names the
     * method.
     */
    public void addValue(long value, Object target, Object[] args) {
        if (!isPermission(target)) {
            return;
        }
        addValueForMethod(value, target, getMethodName(args));
    }

    public void addValue(long value, Object target, Object arg0) {
        if (!isPermission(target)) {
            return;
        }
        addValueForMethod(value, target, getMethodName(arg0));
    }


    public void increment(Object target, Object[] args) {
        if(!isPermission(target)) {
            return;
        }
        incrementForMethod(target, getMethodName(args));
    }

    public void increment(Object target, Object arg0) {
        if(!isPermission(target)) {
            return;
        }
        incrementForMethod(target, getMethodName(arg0));
    }


    private void addValueForMethod(long value, Object target, String method) {
        // The cast to O is unchecked; isTargetInstanceof has already accepted the target.
        MetricStatContext metricStatContext = getOrCreateContext((O)target, method);

        if (metricStatContext != null) {
            metricStatContext.addValue(value);
        }
    }

    private void incrementForMethod(Object target, String method) {
        MetricStatContext metricStatContext = getOrCreateContext((O)target, method);

        if (metricStatContext != null) {
            metricStatContext.increment();
        }
    }

    private boolean isPermission(Object target) {
        return target != null && isTargetInstanceof(target);
    }

    public abstract boolean isTargetInstanceof(Object target);


    private MetricStatContext getOrCreateContext(O target, final String method) {
        final MetricStatIntelligencer metricStatIntelligencer = getOrCreateApiIntelligencer(target);

        // Lock-free fast path; the intelligencer's volatile copy-on-write map makes published
        // contexts visible here.
        MetricStatContext metricStatContext = metricStatIntelligencer.getMetricStatContext(method);
        if (metricStatContext != null) {
            return metricStatContext;
        }

        synchronized (metricStatIntelligencer) {
            // Re-checked under the lock so two threads that both missed create the context only
            // once.
            metricStatContext = metricStatIntelligencer.getMetricStatContext(method);
            if (metricStatContext != null) {
                return metricStatContext;
            }
            final String metricName = getMetricName(target, method);

            metricStatContext = traceContext.getOrCreateMetricContext(
                    metricName,
                    metricStatIntelligencer.getTags(),
                    metricStatIntelligencer.getMetricType(),
                    metricStatIntelligencer.getServiceType()
            );

            // Published only after the context is fully obtained, so the unlocked fast path never
            // sees a half-built entry. A null context is not published and the value is dropped.
            if (metricStatContext != null) {
                metricStatIntelligencer.setMetricStatContext(method, metricStatContext);
            }

            return metricStatContext;
        }
    }

    /**
     * Returns the intelligencer attached to the target, creating it on first use.
     */
    public MetricStatIntelligencer getOrCreateApiIntelligencer(O target) {
        // Storage of the field is left to the subclass hooks.
        O metricStatIntelligencerField = getIntelligencerField(target);
        if (metricStatIntelligencerField == null) {
            // Locking on the target makes concurrent first calls share one intelligencer, and the
            // re-read keeps one thread from overwriting another's.
            synchronized (target) {
                 metricStatIntelligencerField = getIntelligencerField(target);
                if (metricStatIntelligencerField == null) {
                    metricStatIntelligencerField = createIntelligencerField(target);
                    setIntelligencerField(target, metricStatIntelligencerField);
                }
            }
        }

        // Assumes createIntelligencerField returned a MetricStatIntelligencer.
        return (MetricStatIntelligencer)metricStatIntelligencerField;
    }

    protected abstract String getMethodName(Object[] args);

    protected abstract String getMethodName(Object arg0);

    protected abstract String getMetricName(O target, String method);
    protected abstract O createIntelligencerField(Object target);
    protected abstract O getIntelligencerField(O target);
    protected abstract void setIntelligencerField(O target, O metricStatIntelligencerField);
}
