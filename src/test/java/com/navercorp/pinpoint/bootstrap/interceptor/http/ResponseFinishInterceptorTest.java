/*
 * Checks the response-end logic of ResponseFinishInterceptor through a subclass that keeps headers
 * in a map and returns a set status. before reads the TraceId of the current trace. A client whose
 * source resource id is Browser gets a Base64 endpoint header with server latency and the trace id
 * hash. For the unknownClient caller, the call chain is forced, by setting a header and calling
 * trace.forceCallChain, when an error status is not suppressed by the sampler for the transaction
 * type or when the sampler reports high latency.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.http;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.sampler.Sampler;
import org.junit.Before;
import org.junit.Test;

import javax.xml.bind.DatatypeConverter;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ResponseFinishInterceptorTest {

    static class Finish extends ResponseFinishInterceptor {
        final Map<String, String> headers = new HashMap<String, String>();
        /**
         * Defaults to 200; finish sets the status for each case.
         */
        int status = 200;

        Finish(TraceContext context) {
            super(context, null);
        }

        /**
         * setHeader and getHeader share one map, so headers the interceptor writes are visible
         * when it reads them back.
         */
        protected void setHeader(Object target, Object[] args, String name, String value) { headers.put(name, value); }

        protected int getStatus(Object target, Object[] args) { return status; }

        protected String getHeader(Object target, Object[] args, String name) { return headers.get(name); }
    }

    private final TraceContext ctx = mock(TraceContext.class);
    private final Sampler sampler = mock(Sampler.class);
    private final Trace trace = mock(Trace.class);
    private final TraceId traceId = mock(TraceId.class);

    @Before
    public void setUp() {
        when(ctx.currentRawTraceObject()).thenReturn(trace);
        when(ctx.getSampler()).thenReturn(sampler);
        when(trace.getTraceId()).thenReturn(traceId);
        // TX is the transaction type the sampler is asked about.
        when(traceId.getTxType()).thenReturn("TX");
    }

    /**
     * Each call builds a new Finish, so headers never carry over, while the shared trace mock
     * keeps counting forceCallChain calls.
     */
    private Finish finish(int status) {
        Finish f = new Finish(ctx);
        f.status = status;
        // before runs with a null target and no arguments; the subclass ignores both.
        f.before(null, new Object[0]);
        return f;
    }

    @Test
    public void endpointClientGetsLatencyAndTraceIdHash() {
        when(traceId.getSrcResourceId()).thenReturn("Browser");
        when(trace.canCallCain()).thenReturn(true);
        when(traceId.getTraceIdHash()).thenReturn(42L);

        // Status 500 still forces no call chain for a Browser client.
        Finish f = finish(500);

        String ep = new String(DatatypeConverter.parseBase64Binary(f.headers.get(Header.HTTP_EP_HEADERS.toString())));
        // The decoded value joins the latency pair and the trace hash pair with &, latency first.
        assertEquals(Header.HTTP_EP_X_SERVER_LATENCY + "=0&" + Header.HTTP_ZIPKIN_TRACE_ID + "=42", ep);
        assertNull(f.headers.get(Header.HTTP_FORCED_CALL_CHAIN.toString()));
        verify(trace, never()).forceCallChain();
    }

    @Test
    public void forcesCallChainOnErrorOrHighLatency() {
        when(traceId.getSrcResourceId()).thenReturn("unknownClient");
        String forced = Header.HTTP_FORCED_CALL_CHAIN.toString();

        // A 200 status without high latency forces nothing.
        assertNull(finish(200).headers.get(forced));
        verify(trace, never()).forceCallChain();

        when(sampler.isSamplingOnErrorSuppressed("TX")).thenReturn(true);
        // With error sampling suppressed for TX, a 404 forces nothing.
        assertNull(finish(404).headers.get(forced));

        when(sampler.isSamplingOnErrorSuppressed("TX")).thenReturn(false);
        // With suppression off, a 503 sets the header to true and forces the call chain once.
        assertEquals("true", finish(503).headers.get(forced));
        verify(trace).forceCallChain();

        // Once the sampler reports high latency, even a 200 forces the chain, which makes two
        // calls in total.
        when(sampler.isSamplingHighLatency(any(), any(), anyLong(), any())).thenReturn(true);
        assertEquals("true", finish(200).headers.get(forced));
        verify(trace, times(2)).forceCallChain();
    }
}
