/*
 * Checks the trace-header codecs (EagleEye, Jaeger, Zipkin B3, W3C traceparent, SkyWalking sw8) in
 * three ways: RequestTraceProxy picking one for incoming headers, OutcomeTraceProxy writing
 * outgoing ones, and each codec's inject-then-extract round trip. A map-backed RequestTrace holds
 * the headers, and Mockito mocks feed trace values in and capture createTraceId arguments. Format
 * flags come from DefaultProfilerConfig setters and from forced f.g.profiler.*.enable properties
 * reloaded into GlobalProfilerConfig. setUp forces every global flag off, and tearDown clears both
 * sources.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.config.GlobalProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.SpanId;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.plugin.arms.skywalking.Base64;
import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.MockMakers;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

public class TraceCodecTest {

    /**
     * Header store for the tests. Names match exactly, a missing name gives null, and the
     * LinkedHashMap keeps insertion order.
     */
    static class MapRequestTrace implements RequestTrace {
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        MapRequestTrace(String... kv) {
            for (int i = 0; i < kv.length; i += 2) {
                headers.put(kv[i], kv[i + 1]);
            }
        }

        public String getHeader(String name) {
            return headers.get(name);
        }

        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        public Enumeration getHeaderNames() {
            return Collections.enumeration(headers.keySet());
        }
    }

    /**
     * Format names used in the forced property keys.
     */
    private static final String[] FORMATS = {"eagleeye", "jaeger", "zipkin", "w3c", "skywalking"};
    private static final String TID = "4bf92f3577b34da6a3ce929d0e0e4736";
    /**
     * ctx returns the extracted id for any createTraceId call. trace and current describe the live
     * span. nextId is the child id whose values inject writes, and bag backs its baggage.
     */
    private final TraceContext ctx = mock(TraceContext.class);
    private final TraceId extracted = mock(TraceId.class);
    private final Trace trace = mock(Trace.class);
    private final TraceId current = mock(TraceId.class);
    private final TraceId nextId = mock(TraceId.class);
    private final Map<String, String> bag = new HashMap<String, String>();

    @Before
    public void setUp() {
        ArmsApmConstants.appName = "shop";
        when(ctx.getApplicationName()).thenReturn("shop");
        // Any arguments return the extracted id, so verifyCreated checks what was passed instead.
        when(ctx.createTraceId(anyString(), anyString(), anyString(), anyString(), anyLong(), anyLong(), anyShort(), anyBoolean())).thenReturn(extracted);
        when(trace.getTraceId()).thenReturn(current);
        when(trace.getRpcName()).thenReturn("/api/order");
        when(trace.canRealSampled()).thenReturn(true);
        when(current.getEagleEyeTraceId()).thenReturn(TID);
        // The live span is 0x1234 with parent 0x99. The child's parent is 0x1234.
        when(current.getSpanId()).thenReturn(0x1234L);
        when(current.getParentSpanId()).thenReturn(0x99L);
        when(nextId.getEagleEyeTraceId()).thenReturn(TID);
        when(nextId.getEagleEyeRpcId()).thenReturn("0.1");
        when(nextId.getParentSpanId()).thenReturn(0x1234L);
        when(nextId.baggageItems()).thenReturn(bag);
        // Baggage put during inject lands in bag, so later reads of baggageItems see it.
        doAnswer(i -> bag.put(i.getArgument(0), i.getArgument(1))).when(nextId).putBaggageItem(anyString(), anyString());
        // One baggage item lets each round trip check that baggage survives.
        bag.put("k", "v");
        setGlobalFlags("false");
    }

    @After
    public void tearDown() {
        setLocalFlags(false, false, false, false);
        setGlobalFlags(null);
    }

    /** Forced system properties win over any config another test loaded. */
    private static void setGlobalFlags(String value) {
        for (String format : FORMATS) {
            // null removes all five properties, and any other value forces all five to it. Either
            // way, reload applies the change.
            if (value == null) {
                System.clearProperty("f.g.profiler." + format + ".enable");
            } else {
                System.setProperty("f.g.profiler." + format + ".enable", value);
            }
        }
        GlobalProfilerConfig.reload(null);
    }

    private static void setLocalFlags(boolean eagleEye, boolean jaeger, boolean zipkin, boolean w3c) {
        DefaultProfilerConfig.setEagleEyeEnable(eagleEye);
        DefaultProfilerConfig.setJaegerEnable(jaeger);
        DefaultProfilerConfig.setZipkinEnable(zipkin);
        DefaultProfilerConfig.setW3cEnable(w3c);
    }

    /**
     * Turns one format on and leaves the others as they are.
     */
    private static void setGlobalFlag(String format) {
        System.setProperty("f.g.profiler." + format + ".enable", "true");
        GlobalProfilerConfig.reload(null);
    }

    private void verifyCreated(String traceId, String rpcId, long spanId, short flags, boolean sampled) {
        // createTraceId takes trace id, rpc id, two empty strings, span id, next span id (any),
        // flags and sampled. Clearing afterwards means the next check sees only later calls.
        verify(ctx).createTraceId(eq(traceId), eq(rpcId), eq(""), eq(""), eq(spanId), anyLong(), eq(flags), eq(sampled));
        clearInvocations(ctx);
    }

    private String extractedBaggage(String key) {
        @SuppressWarnings("unchecked")
        ArgumentCaptor<Map<String, String>> captor = ArgumentCaptor.forClass(Map.class);
        // Captures the baggage map handed to the extracted id, then clears it for the next
        // capture.
        verify(extracted).withBaggage(captor.capture());
        clearInvocations(extracted);
        return captor.getValue().get(key);
    }

    @Test
    public void extractPicksCodecByHeadersElseConfig() {
        // The traceparent's third field is read as hex for the span id. Flags 01 give flags 1 and
        // sampled, and the rpc id defaults to "0".
        RequestTraceProxy proxy = new RequestTraceProxy(new MapRequestTrace(W3CTraceCodec.HEADER_NAME, "00-" + TID + "-00f067aa0ba902b7-01"));
        assertSame(extracted, proxy.extract(ctx));
        verifyCreated(TID, "0", 0x00f067aa0ba902b7L, (short) 1, true);

        // "jae:5:3:0" gives trace "jae", span 5 and flags 0, so it is not sampled. uberctx-
        // headers carry the parent app, the rpc id 0.2 and baggage.
        proxy = new RequestTraceProxy(new MapRequestTrace("uber-trace-id", "jae:5:3:0",
                "uberctx-" + Header.PARENT_APPLICATION_NAME, "cart", "uberctx-" + Header.EAGLEEYE_RPC_ID, "0.2", "uberctx-k", "v"));
        proxy.extract(ctx);
        verifyCreated("jae", "0.2", 5L, (short) 0, false);
        assertEquals("cart", proxy.getParentApplication());
        assertEquals("v", extractedBaggage("k"));

        // The B3 span "a" is hex for 10. Sampled "1" sets sampled but leaves flags 0.
        proxy = new RequestTraceProxy(new MapRequestTrace("X-B3-TraceId", "b3", "X-B3-SpanId", "a", "X-B3-Sampled", "1"));
        proxy.extract(ctx);
        verifyCreated("b3", "0", 10L, (short) 0, true);

        // EagleEye carries no span id, so -1 is passed. The user data "k=v" becomes baggage.
        proxy = new RequestTraceProxy(new MapRequestTrace(EagleEyeCodec.TRACE_ID_NAME, "ee", Header.EAGLEEYE_RPC_ID.toString(), "0.3",
                Header.PARENT_RPC_NAME.toString(), "/pay", "EagleEye-UserData", "k=v"));
        proxy.extract(ctx);
        verifyCreated("ee", "0.3", -1L, (short) 0, false);
        assertEquals("/pay", proxy.getParentRpcName());
        assertEquals("v", extractedBaggage("k"));

        // no known header: the EagleEyeCodec default finds nothing
        assertNull(new RequestTraceProxy(new MapRequestTrace("x", "y")).extract(ctx));

        // sw8 is not sniffed; the configured flag picks its codec
        MapRequestTrace sw8 = new MapRequestTrace(SkyWalkingCodec.SW8_HEADER_KEY,
                "1-" + Base64.encode("sky") + "--7-" + Base64.encode("cart") + "--" + Base64.encode("/pay") + "-");
        // The sw8 fields are joined by '-': sampled 1, trace, empty segment, span 7, parent app,
        // empty instance, endpoint. The trace, app and endpoint are Base64. Without the skywalking
        // flag this header is ignored.
        assertNull(new RequestTraceProxy(sw8).extract(ctx));
        setGlobalFlag("skywalking");
        proxy = new RequestTraceProxy(sw8);
        proxy.extract(ctx);
        verifyCreated("sky", "0", 7L, (short) 0, true);
        assertEquals("cart", proxy.getParentApplication());
        assertEquals("/pay", proxy.getParentRpcName());

        // only the W3C format configured: no other header is sniffed
        setGlobalFlags("false");
        setGlobalFlag("w3c");
        // Once a format is configured, only its header is read, so the Jaeger header yields null.
        assertNull(new RequestTraceProxy(new MapRequestTrace("uber-trace-id", "jae:5:3:0")).extract(ctx));
    }

    @Test
    public void injectWritesEveryEnabledFormatElseOneFallback() {
        // The Jaeger and W3C local flags write both of their headers and no others. uber-trace-id
        // is span:parent:flags in hex (1234:99:1), and the traceparent pads the span to 16 hex
        // digits.
        setLocalFlags(false, true, false, true);
        MapRequestTrace rt = new MapRequestTrace();
        new OutcomeTraceProxy(rt).inject(ctx, trace, nextId);
        assertEquals(TID + ":1234:99:1", rt.getHeader("uber-trace-id"));
        assertEquals("00-" + TID + "-0000000000001234-01", rt.getHeader(W3CTraceCodec.HEADER_NAME));
        assertNull(rt.getHeader(EagleEyeCodec.TRACE_ID_NAME));
        assertNull(rt.getHeader("X-B3-TraceId"));

        setLocalFlags(false, false, false, false);
        // The global zipkin flag alone writes B3 headers, four in all.
        setGlobalFlag("zipkin");
        rt = new MapRequestTrace();
        new OutcomeTraceProxy(rt).inject(ctx, trace, nextId);
        assertEquals(TID, rt.getHeader("X-B3-TraceId"));
        assertEquals(4, rt.headers.size());

        // With nothing enabled, EagleEye headers are written as the fallback.
        setGlobalFlags("false");
        rt = new MapRequestTrace();
        new OutcomeTraceProxy(rt).inject(ctx, trace, nextId);
        assertEquals(TID, rt.getHeader(EagleEyeCodec.TRACE_ID_NAME));
        assertNull(rt.getHeader("X-B3-TraceId"));
    }

    /**
     * Injects into an empty header map, then extracts from it. The extracted mock must come back.
     */
    private RequestTrace roundTrip(RequestTraceCodec codec) {
        MapRequestTrace rt = new MapRequestTrace();
        codec.inject(ctx, rt, trace, nextId);
        assertSame(extracted, codec.extract(ctx, rt));
        return rt;
    }

    @Test
    public void injectedHeadersExtractToSameContext() {
        RequestTraceCodec codec = new EagleEyeCodec();
        RequestTrace rt = roundTrip(codec);
        // EagleEye passes the child's rpc id "0.1" and span -1. It carries the parent app "shop"
        // and rpc name "/api/order" from ctx and trace.
        verifyCreated(TID, "0.1", -1L, (short) 0, true);
        assertEquals("shop", codec.getParentApplication(rt));
        assertEquals("/api/order", codec.getParentRpcName(rt));
        assertEquals("v", extractedBaggage("k"));

        codec = new JaegerCodec();
        rt = roundTrip(codec);
        // Jaeger keeps the live span 0x1234 and sets flags 1 for a sampled trace.
        verifyCreated(TID, "0.1", 0x1234L, (short) 1, true);
        assertEquals("shop", codec.getParentApplication(rt));
        assertEquals("/api/order", codec.getParentRpcName(rt));
        assertEquals("v", extractedBaggage("k"));

        roundTrip(new ZipKinCodec());
        // Zipkin passes rpc id "0" and flags 0.
        verifyCreated(TID, "0", 0x1234L, (short) 0, true);

        roundTrip(W3CTraceCodec.INSTANCE);
        // W3C passes rpc id "0" and flags 1.
        verifyCreated(TID, "0", 0x1234L, (short) 1, true);

        codec = new SkyWalkingCodec();
        rt = roundTrip(codec);
        // SkyWalking passes rpc id "0.1" and flags 0, and keeps the parent app, rpc name and
        // baggage.
        verifyCreated(TID, "0.1", 0x1234L, (short) 0, true);
        assertEquals("shop", codec.getParentApplication(rt));
        assertEquals("/api/order", codec.getParentRpcName(rt));
        assertEquals("v", extractedBaggage("k"));

        // A negative span id must survive the SkyWalking round trip unchanged.
        when(current.getSpanId()).thenReturn(-0x1234L);
        roundTrip(codec);
        verifyCreated(TID, "0.1", -0x1234L, (short) 0, true);
    }

    @Test
    public void jaegerNextSpanIdKeepsItsBitsAt16HexDigits() {
        // Mocking the static nextSpanID needs the inline mock maker. The try block closes the
        // static mock afterwards.
        try (MockedStatic<SpanId> spanId = mockStatic(SpanId.class, withSettings().mockMaker(MockMakers.INLINE))) {
            spanId.when(() -> SpanId.nextSpanID(anyLong(), anyLong())).thenReturn(0x0123456789abcdefL);
            new JaegerCodec().extract(ctx, new MapRequestTrace("uber-trace-id", "jae:5:3:1"));
        }
        // The mock returns 0x0123456789abcdefL, and the test expects 0x1123456789abcdefL as the
        // next span id, with flags 1 and sampled.
        verify(ctx).createTraceId(eq("jae"), eq("0"), eq(""), eq(""), eq(5L), eq(0x1123456789abcdefL), eq((short) 1), eq(true));
    }
}
