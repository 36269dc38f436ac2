/*
 * Checks MetricStatIntelligencerProcess, which keeps one MetricStatIntelligencer per target object
 * in a field reached through the create, get and set hooks. increment and addValue first filter
 * the target with isTargetInstanceof, take the method name from a single argument or from the
 * first element of an argument array, and create a context per method lazily through TraceContext.
 * A separate test covers IntelligencerFieldSupplier.createSupplier, which creates a field only
 * when the object has none.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class MetricStatIntelligencerProcessTest {

    /**
     * Holds the per-object intelligencer in a plain field that the get and set hooks read and
     * write.
     */
    static class Target {
        Object field;
    }

    private final TraceContext traceContext = mock(TraceContext.class);

    /**
     * The method name is the first array element or the single argument, and the metric name is
     * obj. followed by the method name.
     */
    private final MetricStatIntelligencerProcess<Object> process = new MetricStatIntelligencerProcess<Object>(traceContext) {
        @Override
        public boolean isTargetInstanceof(Object target) {
            return target instanceof Target;
        }

        @Override
        protected String getMethodName(Object[] args) {
            return (String) args[0];
        }

        @Override
        protected String getMethodName(Object arg0) {
            return (String) arg0;
        }

        @Override
        protected String getMetricName(Object target, String method) {
            return "obj." + method;
        }

        @Override
        protected Object createIntelligencerField(Object target) {
            // Builds the intelligencer with null metric and service types, which these tests never
            // inspect.
            return new MetricStatIntelligencer(null, null, "obj");
        }

        @Override
        protected Object getIntelligencerField(Object target) {
            return ((Target) target).field;
        }

        @Override
        protected void setIntelligencerField(Object target, Object field) {
            ((Target) target).field = field;
        }
    };

    @Test
    public void countersAreCreatedLazilyPerObjectAndMethod() {
        // Each lookup returns a new mock, so contexts from different objects can be told apart.
        when(traceContext.getOrCreateMetricContext(anyString(), any(), any(), any())).thenAnswer(invocation -> mock(MetricStatContext.class));
        Target first = new Target();
        Target second = new Target();

        // Uses both the single-argument and the array overloads, spread over two target objects.
        process.increment(first, "get");
        process.addValue(7, first, new Object[]{"get"});
        process.increment(second, new Object[]{"get"});

        MetricStatIntelligencer intelligencer = process.getOrCreateApiIntelligencer(first);
        // The intelligencer stored on the first call is the one returned here, so
        // getOrCreateApiIntelligencer does not make a second one.
        assertSame(intelligencer, first.field);
        MetricStatContext get = intelligencer.getMetricStatContext("get");
        verify(get).increment();
        verify(get).addValue(7);
        // Two lookups are made, one for each object, even though both use the metric name obj.get.
        verify(traceContext, times(2)).getOrCreateMetricContext(eq("obj.get"), any(), any(), any());
        assertNotSame(get, ((MetricStatIntelligencer) second.field).getMetricStatContext("get"));
    }

    @Test
    public void foreignAndNullTargetsAreIgnored() {
        // A String fails isTargetInstanceof, and a null target is skipped as well, so TraceContext
        // is never touched.
        process.increment("not a target", "get");
        process.addValue(1, null, "get");
        verifyNoInteractions(traceContext);
    }

    @Test
    public void valuesAreDroppedWhenTheTraceContextGivesNoMetricContext() {
        Target target = new Target();
        process.increment(target, "get");
        process.addValue(7, target, "get");
        assertNull(((MetricStatIntelligencer) target.field).getMetricStatContext("get"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fieldSupplierCreatesAFieldOnlyWhereNoneIs() {
        IntelligencerFieldSupplier<Object, Object> fields = mock(IntelligencerFieldSupplier.class);
        Object fresh = new Object();
        Object carrying = new Object();
        Object created = new Object();
        // getIntelligencerField(fresh) is left unstubbed and returns null, so fresh counts as an
        // object without a field.
        when(fields.createIntelligencerField(fresh)).thenReturn(created);
        when(fields.getIntelligencerField(carrying)).thenReturn(created);

        IntelligencerFieldSupplier.Supplier<Object, Object> supplier = IntelligencerFieldSupplier.createSupplier(fields);
        // For fresh, the supplier creates the field and stores it on the object.
        assertSame(created, supplier.getOrCreateByObj(fresh));
        verify(fields).setIntelligencerField(fresh, created);
        // For carrying, the existing field is returned without calling the create hook.
        assertSame(created, supplier.getOrCreate(carrying));
        verify(fields, never()).createIntelligencerField(carrying);
    }
}
