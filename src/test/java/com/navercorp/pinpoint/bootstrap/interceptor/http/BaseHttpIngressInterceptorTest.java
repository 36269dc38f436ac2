/*
 * Checks the inbound side of BaseHttpIngressInterceptor through a small subclass that reads a fake
 * request. before continues a trace when the request headers give a TraceId and starts one
 * otherwise, then the base logic classifies the calling client, writes CORS and endpoint headers
 * into the response and handles the transaction type. The mocked TraceContext supplies the config,
 * project id, monitoring group, mapping registry and current trace, and that trace returns the
 * shared traceId mock.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.http;

import com.huawei.apm.thrift.TDiscoveryInfo;
import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.IDiscoverySenderLastMile;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.context.transaction.IMappingRegistry;
import com.navercorp.pinpoint.bootstrap.context.transaction.IRequestMappingInfo;
import org.junit.Before;
import org.junit.Test;

import javax.xml.bind.DatatypeConverter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class BaseHttpIngressInterceptorTest {

    /**
     * Request headers and written response headers live in two maps keyed by header name; the URL
     * keeps its query string.
     */
    static class Req {
        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> response = new HashMap<String, String>();
        String url = "/a/b/c?q=1";

        /**
         * Accepts Header constants or plain strings, keyed by their toString.
         */
        Req h(Object name, String value) {
            headers.put(name.toString(), value);
            return this;
        }
    }

    /** Minimal plug-in side: starts or continues the trace, then runs the stemming policies. */
    static class Ingress extends BaseHttpIngressInterceptor<Req> {
        Ingress(TraceContext traceContext) {
            super(traceContext, null);
        }

        @Override
        public void before(Object target, Object[] args) {
            Req req = (Req) args[0];
            TraceId id = populateTraceIdFromRequest(req);
            if (id == null) {
                newTraceObject(traceContext, req, target, args);
            } else {
                continueTraceObject(traceContext, id, req, target, args);
            }
            super.before(target, args);
        }

        /**
         * Response headers land in the response map, where the assertions read them.
         */
        public void setHeadersInResponse(Object target, Object[] args, String name, String value, Object result) {
            ((Req) args[0]).response.put(name, value);
        }

        public String getHttpMethodFromRequest(Object target, Object[] args) { return "GET"; }

        public String getRequestURLFromRequest(Object target, Object[] args) { return ((Req) args[0]).url; }

        /**
         * A fixed source address, which the discovery lookup in the probe test expects.
         */
        protected String extractSrcIp(Req req) { return "127.0.0.1"; }

        protected String extractRequestMethod(Req req) { return "GET"; }

        protected String extractURL(Req req) { return req.url; }

        /**
         * Looks a header up by its exact name; a missing header reads as null.
         */
        protected String getHeader(Req req, String name) { return req.headers.get(name); }
    }

    private final TraceContext ctx = mock(TraceContext.class);
    private final Trace trace = mock(Trace.class);
    private final TraceId traceId = mock(TraceId.class);
    private final IMappingRegistry registry = mock(IMappingRegistry.class);
    private Ingress ingress;

    @Before
    public void setUp() {
        // CORS is enabled with X-A as the allowed header and X-B as the exposed header, which the
        // endpoint test finds in the response.
        Properties properties = new Properties();
        properties.setProperty("profiler.rum.cors.enable", "true");
        properties.setProperty("profiler.rum.cors.allowed.headers", "X-A");
        properties.setProperty("profiler.rum.cors.exposed.headers", "X-B");
        when(ctx.getProfilerConfig()).thenReturn(new DefaultProfilerConfig(properties));
        // Requests whose project and monitoring group headers match p1 and mg1 count as coming
        // from the same deployment.
        when(ctx.getProjectID()).thenReturn("p1");
        when(ctx.getMonitoringGroup()).thenReturn("mg1");
        when(ctx.getMappingRegistry()).thenReturn(registry);
        // Every lookup of the current trace returns this mock, whichever path started it.
        when(ctx.currentRawTraceObject()).thenReturn(trace);
        when(trace.getTraceId()).thenReturn(traceId);
        ingress = new Ingress(ctx);
    }

    private void run(Req req) {
        ingress.before(req, new Object[]{req});
    }

    @Test
    public void endpointClientStartsMappedTraceWithCorsAndEpHeaders() {
        IRequestMappingInfo mapping = mock(IRequestMappingInfo.class);
        when(mapping.getTransactionType()).thenReturn("TX1");
        // The registry is matched with the full URL, query included, and the GET method.
        when(registry.match("/a/b/c?q=1", "GET")).thenReturn(mapping);
        // The transaction type comes from the matched mapping, and the part of Endpoint|Browser
        // after the bar is passed as the second argument.
        when(ctx.newTraceObject("TX1", "Browser")).thenReturn(trace);
        when(ctx.getAppId()).thenReturn("app");
        when(ctx.getResourceId()).thenReturn("res");
        when(trace.canCallCain()).thenReturn(true);
        when(traceId.getTraceIdHash()).thenReturn(42L);

        Req req = new Req().h(Header.HTTP_SRC_RESOURCE_ID, "Endpoint|Browser");
        run(req);

        verify(ctx).newTraceObject("TX1", "Browser");
        assertEquals("X-A", req.response.get("Access-Control-Allow-Headers"));
        assertEquals("X-B", req.response.get("Access-Control-Expose-Headers"));
        assertEquals("app", req.response.get(Header.HTTP_APP_ID.toString()));
        assertEquals("res", req.response.get(Header.HTTP_DEST_RES_ID.toString()));
        String ep = req.response.get(Header.HTTP_EP_HEADERS.toString());
        // The endpoint header is Base64 text of the form name=value; here it carries the trace id
        // hash 42.
        assertEquals(Header.HTTP_ZIPKIN_TRACE_ID + "=42", new String(DatatypeConverter.parseBase64Binary(ep)));
    }

    @Test
    public void sameProjectAndGroupContinuesTraceAndReportsDiscoverableClient() {
        // The trace id, parent span 4, span 5 and the raw source resource id come from the request
        // headers.
        when(ctx.createTraceId("tx-1", 4L, 5L, (short) 0, null, "kube-probe", false, false)).thenReturn(traceId);
        when(ctx.continueTraceObject(traceId)).thenReturn(trace);
        IDiscoverySenderLastMile sender = mock(IDiscoverySenderLastMile.class);
        TDiscoveryInfo info = mock(TDiscoveryInfo.class);
        // The kube-probe source is looked up under the name Kubernetes Probe, using the address
        // from extractSrcIp as the only IP.
        when(sender.getDiscoveryInfo("Kubernetes Probe", "Kubernetes Probe", "127.0.0.1", Collections.singletonList("127.0.0.1"), null)).thenReturn(info);
        when(sender.getResourceIDFromDiscoveryInfo(info)).thenReturn("res-9");
        when(ctx.getDiscoverySenderLastMile()).thenReturn(sender);

        Req req = new Req().h(Header.HTTP_TRACE_ID, "tx-1").h(Header.PROJECT_ID, "p1").h(Header.HTTP_MONITORING_GROUP, "mg1")
                .h(Header.HTTP_PARENT_SPAN_ID, "4").h(Header.HTTP_SPAN_ID, "5").h(Header.HTTP_SRC_RESOURCE_ID, "kube-probe");
        run(req);

        // The source resource id becomes the looked-up name joined by a bar to the resource id,
        // res-9.
        verify(traceId).setSrcResourceId("Kubernetes Probe|res-9");
        verify(sender).offerLastMileReport(info);
        verify(ctx).continueTraceObject(traceId);
        // No response headers are written for this client.
        assertTrue(req.response.isEmpty());
        // another monitoring group does not continue the incoming trace
        when(ctx.newTraceObject(null, "MG|mg2")).thenReturn(trace);
        // The trace id header is ignored and a new trace is started, with a null transaction type
        // and MG| followed by the group as the second argument.
        run(new Req().h(Header.HTTP_TRACE_ID, "tx-2").h(Header.PROJECT_ID, "p1").h(Header.HTTP_MONITORING_GROUP, "mg2"));
        verify(ctx).newTraceObject(null, "MG|mg2");
    }

    @Test
    public void classifiesClient() {
        // A foreign project with no source header is unknownClient, an explicit source header is
        // used as it stands, and a browser User-Agent without one is UnmonitoredBrowser.
        assertEquals("unknownClient", ingress.extractSrcResourceId(new Req().h(Header.PROJECT_ID, "other")));
        assertEquals("svc-1", ingress.extractSrcResourceId(new Req().h(Header.HTTP_SRC_RESOURCE_ID, "svc-1")));
        assertEquals("UnmonitoredBrowser", ingress.extractSrcResourceId(new Req().h("User-Agent", "Mozilla/5.0 (Linux; Android 10) Chrome/99")));
    }

    @Test
    public void stemmedTxTypeReachesTraceIdTraceAndResponse() {
        final String[] suggested = new String[1];
        // Stores the suggested type the base passes in and plays it back from the getter, so the
        // value flows through the mock as through a real TraceId.
        doAnswer(inv -> suggested[0] = inv.getArgument(0)).when(traceId).setSuggettedTXType(anyString());
        when(traceId.getSuggettedTXType()).thenAnswer(inv -> suggested[0]);
        // No headers means an unknownClient caller and a new trace with a null transaction type.
        when(ctx.newTraceObject(null, "unknownClient")).thenReturn(trace);

        Req req = new Req();
        run(req);
        ingress.after(req, new Object[]{req}, null, null);

        // The same type reaches the response, the TraceId and the trace.
        assertEquals("GET_/a/b/*", req.response.get(Header.HTTP_TX_TYPE.toString()));
        verify(traceId).setTxType("GET_/a/b/*");
        verify(trace).setTxType("GET_/a/b/*");

        // an incoming method-prefixed type is kept and echoed before the call
        when(traceId.getTxType()).thenReturn("POST_/orders");
        // Only before runs for this request.
        Req second = new Req();
        run(second);
        assertEquals("POST_/orders", second.response.get(Header.HTTP_TX_TYPE.toString()));
        // atLeastOnce accepts any number of matching calls on the trace mock, which both requests
        // share.
        verify(trace, atLeastOnce()).setTxType("POST_/orders");
    }
}
