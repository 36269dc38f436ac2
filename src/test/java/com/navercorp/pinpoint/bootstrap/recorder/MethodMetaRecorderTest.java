/*
 * Tests MethodMetaRecorder through an anonymous subclass that resolves method info with
 * MethodInfoManager over Class.forName and reports data type 3. setUp makes the current trace
 * sampled and its result recorder hand out a RecordData with id 7, so a recorded call returns 7
 * and a call that records nothing returns Integer.MIN_VALUE. The cases covered are direct
 * recording, deferring a result that is a RecordMethodMetaField until recordByMethodMetaField, and
 * three situations where nothing is recorded.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.RecordData;
import com.navercorp.pinpoint.bootstrap.context.ResultRecorder;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayContext;
import com.navercorp.pinpoint.bootstrap.context.scope.TraceScope;
import com.navercorp.pinpoint.bootstrap.repeater.MethodInfo;
import com.navercorp.pinpoint.bootstrap.repeater.MethodInfoManager;
import com.navercorp.pinpoint.bootstrap.repeater.RecordMethodMeta;
import com.navercorp.pinpoint.bootstrap.repeater.RecordMethodMetaField;
import com.navercorp.pinpoint.bootstrap.repeater.SkipMethodFilter;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.Mockito.*;

public class MethodMetaRecorderTest {

    /**
     * A result object that can carry RecordMethodMeta: the recorder stores meta on it, and the
     * second test then hands the same object to recordByMethodMetaField.
     */
    static class Pending implements RecordMethodMetaField {
        RecordMethodMeta meta;

        @Override
        public void _$PINPOINT$_setRecordMeta(RecordMethodMeta recordMethodMeta) {
            meta = recordMethodMeta;
        }

        @Override
        public RecordMethodMeta _$PINPOINT$_getRecordMeta() {
            return meta;
        }
    }

    private final TraceContext traceContext = mock(TraceContext.class);
    private final Trace trace = mock(Trace.class);
    private final ResultRecorder resultRecorder = mock(ResultRecorder.class);
    private final RecordData recordData = mock(RecordData.class);
    private final MethodDescriptor descriptor = mock(MethodDescriptor.class);
    /**
     * Not final so the third test can swap in a filter that skips everything; getOrCreate reads
     * the field on each call.
     */
    private SkipMethodFilter skipFilter = SkipMethodFilter.NON_SKIP_METHOD_FILTER;

    private final MethodMetaRecorder recorder = new MethodMetaRecorder() {
        private final MethodInfoManager manager = new MethodInfoManager(Class::forName);

        @Override
        public MethodInfo getOrCreate(MethodDescriptor descriptor) {
            return manager.getOrCreate(descriptor, skipFilter);
        }

        @Override
        protected short getDataType() {
            // Verified through setDataType((short) 3).
            return 3;
        }
    };

    @Before
    public void setUp() {
        when(traceContext.currentTraceObject()).thenReturn(trace);
        when(trace.canSampled()).thenReturn(true);
        SpanRecorder spanRecorder = mock(SpanRecorder.class);
        when(trace.getSpanRecorder()).thenReturn(spanRecorder);
        when(spanRecorder.getResultRecorder()).thenReturn(resultRecorder);
        when(resultRecorder.recording()).thenReturn(true);
        // Both the result recorder and the RecordData report recording() true, so nothing in setUp
        // blocks recording.
        when(resultRecorder.record(trace, true)).thenReturn(recordData);
        when(recordData.recording()).thenReturn(true);
        // 7 is the value recordOrSaveInfo and recordByMethodMetaField return when a record is
        // made.
        when(recordData.getId()).thenReturn(7);
        when(descriptor.getApiId()).thenReturn(1);
        when(descriptor.getClassName()).thenReturn("java.lang.String");
        when(descriptor.getMethodName()).thenReturn("substring");
        // Describes String.substring(int, int); the tests' arguments {1, 3} and result "bc" match
        // "abcd".substring(1, 3).
        when(descriptor.getParameterTypes()).thenReturn(new String[]{"int", "int"});
    }

    @Test
    public void recordsArgumentsAndResultOfTheCall() {
        assertEquals(7, recorder.recordOrSaveInfo(traceContext, descriptor, new Object[]{1, 3}, "bc", null, "java.lang.String"));
        // The API name is the class name and the method name joined by ':'.
        verify(recordData).setApi("java.lang.String:substring");
        // The parameter type names "int", "int" resolve to int.class, and the argument values are
        // passed through as they are.
        verify(recordData).setArgs(new Class[]{int.class, int.class}, 1, 3);
        verify(recordData).setReturnType("java.lang.String");
        verify(recordData).setDataType((short) 3);
        verify(recordData).setResult("bc");
        verify(recordData).setThrowable(null);
    }

    @Test
    public void resultCarryingMetaFieldIsRecordedLaterUnderTheGivenApi() {
        Pending pending = new Pending();
        // Returning a RecordMethodMetaField makes the call return MIN_VALUE and records nothing
        // yet.
        assertEquals(Integer.MIN_VALUE, recorder.recordOrSaveInfo(traceContext, descriptor, new Object[]{1, 3}, pending, null, "java.lang.String"));
        verify(resultRecorder, never()).record(any(), anyBoolean());

        IllegalStateException failure = new IllegalStateException();
        // The later call supplies its own API name and the failure; the recorded argument types
        // become CallApi and CallArgArray, while the return type from the first call is kept.
        assertEquals(7, recorder.recordByMethodMetaField(traceContext, pending, "async:get", null, failure, null));
        verify(recordData).setApi("async:get");
        verify(recordData).setArgs(aryEq(new Class[]{CallApi.class, CallArgArray.class}), any(CallApi.class), any(CallArgArray.class));
        verify(recordData).setReturnType("java.lang.String");
        verify(recordData).setThrowable(failure);
    }

    @Test
    public void nothingIsRecordedInCommonCacheScopeWhileReplayingOrForSkippedMethods() {
        TraceScope scope = mock(TraceScope.class);
        // An active "YIT_COMMON_CACHE" scope on the trace is enough to suppress recording.
        when(scope.isActive()).thenReturn(true);
        when(trace.getScope("YIT_COMMON_CACHE")).thenReturn(scope);
        assertEquals(Integer.MIN_VALUE, recorder.recordOrSaveInfo(traceContext, descriptor, new Object[]{1, 3}, "bc", null, "java.lang.String"));

        ReplayContext replayContext = mock(ReplayContext.class);
        when(replayContext.isReplaying()).thenReturn(true);
        when(traceContext.getReplayContext()).thenReturn(replayContext);
        // Clearing the scope leaves replaying as the only reason to skip.
        when(trace.getScope("YIT_COMMON_CACHE")).thenReturn(null);
        assertEquals(Integer.MIN_VALUE, recorder.recordOrSaveInfo(traceContext, descriptor, new Object[]{1, 3}, "bc", null, "java.lang.String"));

        // Replaying is switched off, so this time only the skipping filter prevents the record.
        when(replayContext.isReplaying()).thenReturn(false);
        skipFilter = new SkipMethodFilter() {
            @Override
            public boolean skip(Method method) {
                return true;
            }
        };
        assertEquals(Integer.MIN_VALUE, recorder.recordOrSaveInfo(traceContext, descriptor, new Object[]{1, 3}, "bc", null, "java.lang.String"));

        // None of the three cases reached the result recorder.
        verify(resultRecorder, never()).record(any(), anyBoolean());
    }
}
