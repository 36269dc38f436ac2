/*
 * Tests YitEventRepeater: while the replay context is replaying, a built repeater runs the given
 * ReplayService, which finds a recorded event by key and returns its result, rethrows its recorded
 * exception, or fails when nothing is found. setUp makes a sampled raw trace whose span recorder
 * carries a call context with replay data, and a key builder that yields "key" for every lookup.
 * The tests fix the lookup order, exact key first, then fuzzy search, then the datasource, and the
 * trace lifecycle: the repeater opens and closes its own trace when none exists but leaves a
 * borrowed one open.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.SpanEventRecorder;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayCallContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayData;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayDataFrom;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayDatasource;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayEvent;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayKeyBuilder;
import com.navercorp.pinpoint.bootstrap.context.scope.TraceScope;
import com.navercorp.pinpoint.bootstrap.interceptor.replay.ThrowThrowable;
import com.navercorp.pinpoint.common.replay.ReplayException;
import com.navercorp.pinpoint.common.trace.AnnotationKey;
import com.navercorp.pinpoint.common.trace.ServiceType;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class YitEventRepeaterTest {

    private final TraceContext traceContext = mock(TraceContext.class);
    private final ReplayContext replayContext = mock(ReplayContext.class);
    private final ReplayDatasource datasource = mock(ReplayDatasource.class);
    private final Trace trace = mock(Trace.class);
    private final SpanRecorder spanRecorder = mock(SpanRecorder.class);
    private final SpanEventRecorder eventRecorder = mock(SpanEventRecorder.class);
    private final ReplayCallContext callContext = mock(ReplayCallContext.class);
    private final ReplayData replayData = mock(ReplayData.class);
    private final ReplayKeyBuilder keyBuilder = mock(ReplayKeyBuilder.class);
    private final ReplayEvent event = mock(ReplayEvent.class);

    @Before
    public void setUp() {
        when(traceContext.getReplayContext()).thenReturn(replayContext);
        when(replayContext.isReplaying()).thenReturn(true);
        when(replayContext.getReplayDatasource()).thenReturn(datasource);
        when(replayContext.newReplayCallContext()).thenReturn(callContext);
        // By default a raw trace already exists, so the repeater runs inside it.
        when(traceContext.currentRawTraceObject()).thenReturn(trace);
        when(trace.canSampled()).thenReturn(true);
        when(trace.getSpanRecorder()).thenReturn(spanRecorder);
        when(trace.traceBlockBegin()).thenReturn(eventRecorder);
        when(trace.currentSpanEventRecorder()).thenReturn(eventRecorder);
        when(trace.getTraceId()).thenReturn(mock(TraceId.class));
        // The span recorder's call context is the route by which the repeater reaches replayData.
        when(spanRecorder.getReplayCallContext()).thenReturn(callContext);
        when(callContext.getReplayData()).thenReturn(replayData);
        when(keyBuilder.buildKey()).thenReturn("key");
        when(event.getApiResult()).thenReturn("recorded");
    }

    // a replay service as plug-ins write it: look the event up, hand back its result
    private Object replay() {
        // YitRepeater.getReplayEvent applies the lookup order the tests check, using the
        // repeater's trace, the context's datasource and the fixed key.
        ReplayService service = repeater -> YitRepeater.getReplayEvent(repeater.getTrace(), YitRepeater.getReplayDatasource(traceContext), keyBuilder).getApiResult();
        // A fresh repeater is built for each call, with return type "java.lang.String" and no
        // arguments.
        return YitEventRepeater.newBuilder(traceContext, mock(MethodDescriptor.class), service, "dest").build(null, "java.lang.String", new Object[0]).replay();
    }

    @Test
    public void exactKeyHitReturnsRecordedResult() {
        when(replayData.getEventDatas("key")).thenReturn(event);
        assertEquals("recorded", replay());
        // An exact hit is marked as root-cache data, labelled "Root Cache ReplayData", needs no
        // fuzzy search or report, and the trace block is still ended.
        verify(event).setReplayDataFrom(ReplayDataFrom.ROOT_CACHE_REPLAY_DATA);
        verify(eventRecorder).recordAttribute(AnnotationKey.YIT_REPLAY_DATA_FROM, "Root Cache ReplayData");
        verify(eventRecorder).recordServiceType(ServiceType.YIT_REPLAY);
        verify(replayData, never()).searchByFuzzy(any());
        verify(callContext, never()).replayReport(any());
        verify(trace).traceBlockEnd();
    }

    @Test
    public void fuzzyMatchIsReportedThenDatasourceIsAsked() {
        // getEventDatas is unstubbed here and returns null, so the fuzzy search is tried; a fuzzy
        // hit is reported.
        when(replayData.searchByFuzzy(any())).thenReturn(event);
        assertEquals("recorded", replay());
        verify(event).setReplayDataFrom(ReplayDataFrom.ROOT_CACHE_FUZZY_REPLAY_DATA);
        verify(callContext).replayReport(any());

        // When the fuzzy search also misses, the datasource is asked with the same key.
        when(replayData.searchByFuzzy(any())).thenReturn(null);
        when(datasource.getEventResult("key")).thenReturn(event);
        assertEquals("recorded", replay());
        verify(event).setReplayDataFrom(ReplayDataFrom.SEARCH_REPLAY_DATASOURCE);
    }

    @Test
    public void recordedExceptionIsRethrown() {
        // The recorded exception comes back wrapped in ThrowThrowable, is recorded on the event
        // recorder and reported, and the block is still ended.
        IOException recorded = new IOException("recorded");
        when(event.getThrowableObj()).thenReturn(recorded);
        when(replayData.getEventDatas("key")).thenReturn(event);
        try {
            replay();
            fail();
        } catch (ThrowThrowable e) {
            assertSame(recorded, e.getThrowable());
        }
        verify(eventRecorder).recordException(recorded);
        verify(callContext).replayReport(any());
        verify(trace).traceBlockEnd();
    }

    @Test
    public void missingEventFailsEvenWhenDatasourceCannotLookUp() {
        // Even when the datasource throws, the caller gets a ThrowThrowable carrying a
        // ReplayException, and a report is still made.
        when(datasource.getEventResult("key")).thenThrow(new RuntimeException(new UnsupportedOperationException()));
        try {
            replay();
            fail();
        } catch (ThrowThrowable e) {
            assertTrue(e.getThrowable() instanceof ReplayException);
        }
        verify(callContext).replayReport(any());
    }

    @Test
    public void notReplayingLeavesTheCallAlone() {
        // When not replaying, replay() returns null and no trace block is opened.
        when(replayContext.isReplaying()).thenReturn(false);
        assertNull(replay());
        verify(trace, never()).traceBlockBegin();
    }

    @Test
    public void ownReplayTraceIsOpenedAndClosed() {
        // With no raw trace, the repeater creates one; the scope stub answers the read that
        // follows its adding "REPLAY_ROOT_SCOPE_NAME".
        when(traceContext.currentRawTraceObject()).thenReturn(null);
        when(traceContext.newTraceObject()).thenReturn(trace);
        when(trace.getScope("REPLAY_ROOT_SCOPE_NAME")).thenReturn(mock(TraceScope.class));
        when(replayData.getEventDatas("key")).thenReturn(event);
        assertEquals("recorded", replay());
        verify(trace).addScope("REPLAY_ROOT_SCOPE_NAME");
        verify(spanRecorder).recordServiceType(ServiceType.YIT_REPLAY);
        verify(spanRecorder).setReplayCallContext(callContext);
        verify(traceContext).removeTraceObject();
        // A trace the repeater created is removed from the context and closed.
        verify(trace).close();
    }

    @Test
    public void borrowedReplayTraceOfAnOuterRepeaterStaysOpen() {
        // An existing trace that already has the replay root scope counts as an outer repeater's
        // trace and is left open.
        when(trace.getScope("REPLAY_ROOT_SCOPE_NAME")).thenReturn(mock(TraceScope.class));
        when(replayData.getEventDatas("key")).thenReturn(event);
        assertEquals("recorded", replay());
        verify(traceContext, never()).removeTraceObject();
        verify(trace, never()).close();
    }
}
