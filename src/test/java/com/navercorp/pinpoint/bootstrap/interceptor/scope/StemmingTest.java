/*
 * Tests URL stemming and how BaseStemmingInterceptor chooses the transaction type it writes to the
 * response header. The first test feeds URLs straight through URLVanillaStemmingLogic. The other
 * tests drive before() on a subclass that records header writes in a map. They use a mocked
 * TraceContext, Trace and TraceId, and the tx type lives in a one-element array so the getter stub
 * reads back what setTxType stored.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class StemmingTest {

    @Test
    public void stemsUrlToMethodAndLeadingSegments() {
        // Host, port and query are dropped, and only the method and the first two path segments
        // are kept before a wildcard; a single segment also gets the wildcard, while the bare root
        // stays as is.
        assertEquals("GET_/a/b/*", URLVanillaStemmingLogic.getStemmedURL("http://127.0.0.1:8080/a/b/c/d?x=1", "GET"));
        assertEquals("POST_/a/*", URLVanillaStemmingLogic.getStemmedURL("/a", "POST"));
        assertEquals("GET_/", URLVanillaStemmingLogic.getStemmedURL("/", "GET"));
        // A segment beginning with SSO_LT_JSESSIONID is reduced to that prefix followed by '=*'.
        assertEquals("GET_/sso/SSO_LT_JSESSIONID=*", URLVanillaStemmingLogic.getStemmedURL("/sso/SSO_LT_JSESSIONIDab12/x", "GET"));
        // A space makes the URL unusable, so null is expected rather than a stem.
        assertNull(URLVanillaStemmingLogic.getStemmedURL("/a b", "GET"));
    }

    static class Stemming extends BaseStemmingInterceptor {
        final Map<String, String> response = new HashMap<String, String>();

        Stemming(TraceContext traceContext) {
            // The second constructor argument is passed as null because these tests need only the
            // trace context.
            super(traceContext, null);
        }

        protected void setHeaderInResponse(Object target, Object[] args, String header, String txType) {
            response.put(header, txType);
        }
    }

    @Test
    public void techBasedPolicyPutsTxTypeInTraceIdForTheResponse() {
        TraceContext ctx = mock(TraceContext.class);
        Trace trace = mock(Trace.class);
        TraceId traceId = mock(TraceId.class);
        when(ctx.currentRawTraceObject()).thenReturn(trace);
        when(ctx.currentTraceObject()).thenReturn(trace);
        when(trace.getTraceId()).thenReturn(traceId);
        // Shared by the setTxType and getTxType stubs, so a value set by before() is seen on later
        // reads and the test can overwrite it between calls.
        final String[] txType = new String[1];
        doAnswer(inv -> txType[0] = inv.getArgument(0)).when(traceId).setTxType(anyString());
        when(traceId.getTxType()).thenAnswer(inv -> txType[0]);
        when(traceId.getSuggettedTXType()).thenReturn("GET_/a/*");

        Stemming stemming = new Stemming(ctx);
        // With no tx type stored yet, the suggested type is expected in the response, and nothing
        // is written to the trace itself.
        stemming.before(null, null);
        assertEquals("GET_/a/*", stemming.response.get(Header.HTTP_TX_TYPE.toString()));
        verify(trace, never()).setTxType(anyString());

        // a type already stemmed by method is kept and written to the span as well
        txType[0] = "POST_/orders";
        stemming.before(null, null);
        assertEquals("POST_/orders", stemming.response.get(Header.HTTP_TX_TYPE.toString()));
        verify(trace).setTxType("POST_/orders");

        // A type starting with the PROXY prefix gets no response header; the map is cleared first
        // so the earlier write cannot satisfy the null check.
        txType[0] = BaseStemmingInterceptor.PROXY + "x";
        stemming.response.clear();
        stemming.before(null, null);
        assertNull(stemming.response.get(Header.HTTP_TX_TYPE.toString()));
    }

    @Test
    public void requestWithoutTraceIsLeftAlone() {
        // An unstubbed mock context returns null for the trace lookups, so before() must leave the
        // response untouched.
        Stemming stemming = new Stemming(mock(TraceContext.class));
        stemming.before(null, null);
        assertTrue(stemming.response.isEmpty());
    }
}
