/*
 * Checks that ClassStatContextService creates one MetricStatContext lazily per method name and tag
 * set, then sends increment and addValue calls to it. The key supplier turns call arguments into a
 * method name and a metric name. The ClassStatIntelligencer caches the contexts it obtains from
 * TraceContext.getOrCreateMetricContext, which is called with that metric name, the tags, the
 * metric type and the service type.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.common.stat.MetricType;
import com.navercorp.pinpoint.common.stat.ServiceType;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ClassStatContextServiceTest {

    private final MetricType metricType = mock(MetricType.class);
    private final ServiceType serviceType = mock(ServiceType.class);
    private final TraceContext traceContext = mock(TraceContext.class);

    {
        // Each lookup returns a new mock, so distinct contexts can be told apart by identity.
        when(traceContext.getOrCreateMetricContext(anyString(), any(), any(), any())).thenAnswer(invocation -> mock(MetricStatContext.class));
    }

    /**
     * Uses the argument itself as the method name and prefixes the default name with cls., which
     * yields cls.get for the get calls.
     */
    private final MetricKeySupplier<String> keySupplier = new MetricKeySupplier<String>() {
        @Override
        public String getMethodName(String args) {
            return args;
        }

        @Override
        public String getMetricName(Object target, String args, String defaultName) {
            return "cls." + defaultName;
        }
    };

    private ClassStatIntelligencer intelligencer(String... tags) {
        ClassStatIntelligencer intelligencer = new ClassStatIntelligencer(metricType, serviceType, "cls");
        intelligencer.setTags(tags);
        return intelligencer;
    }

    @Test
    public void oneLazyContextPerMethodAndTags() {
        String[] tags = {"t1"};
        ClassStatIntelligencer intelligencer = intelligencer(tags);
        ClassStatContextService<String> service = ClassStatContextService.builder(traceContext, keySupplier).build(intelligencer);

        // Two calls on get and one on put, so a cache can be told apart from a lookup on every
        // call.
        service.increment(this, "get");
        service.addValue(5, this, "get");
        service.increment(this, "put");

        MetricStatContext get = intelligencer.getMetricStatContext("get");
        verify(get).increment();
        verify(get).addValue(5);
        verify(get).setServiceType(serviceType);
        // Only one lookup happens for get despite two calls, and the tags array is passed as the
        // same instance that was set on the intelligencer.
        verify(traceContext, times(1)).getOrCreateMetricContext(eq("cls.get"), same(tags), same(metricType), same(serviceType));
        assertNotSame(get, intelligencer.getMetricStatContext("put"));

        // A second intelligencer with other tags keeps its own cache, so the same method name
        // yields a different context.
        ClassStatIntelligencer otherTags = intelligencer("t2");
        ClassStatContextService.builder(traceContext, keySupplier).build(otherTags).increment(this, "get");
        assertNotNull(otherTags.getMetricStatContext("get"));
        assertNotSame(get, otherTags.getMetricStatContext("get"));
    }
}
