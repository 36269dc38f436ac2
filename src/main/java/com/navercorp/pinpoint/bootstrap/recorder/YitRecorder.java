/*
 * Static helpers that decide whether the current trace may record or replay, and that create
 * RecordData entries. recording and recordData both go through getResultRecorder, which requires a
 * sampled trace whose span recorder has a result recorder that is recording. isReplayByFilter
 * consults the replay filter and reports a failure to the replay call context when a call is
 * filtered out. A per-thread RecordDataBuffer lets a RecordData be handed between calls on the
 * same thread.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.context.RecordData;
import com.navercorp.pinpoint.bootstrap.context.ResultRecorder;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayContext;
import com.navercorp.pinpoint.bootstrap.repeater.YitRepeater;
import com.navercorp.pinpoint.common.replay.RecordDataType;
import com.navercorp.pinpoint.common.replay.ReplayFilter;
import com.navercorp.pinpoint.common.replay.ReplayResultConstants;
import com.navercorp.pinpoint.common.replay.TaskResult;

import java.lang.reflect.Method;

public abstract class YitRecorder {

    /**
     * Each thread gets its own buffer on first access; clearRecordDataBuffer empties it but keeps
     * the instance.
     */
    private static ThreadLocal<RecordDataBuffer> RECORDER_BUFFER = ThreadLocal.withInitial(() -> new RecordDataBuffer());

    private static final String IGNORE_ARG_VALUE = "ignore this arg";

    public static final String CID_FILED_NAME = "_cid";

    public static String getIgnoreArgValue() {
        return IGNORE_ARG_VALUE;
    }

    /**
     * A null cid is ignored; otherwise it is stored on the span's result recorder.
     */
    public static void recordCid(SpanRecorder recorder, final String cid) {
        if (cid == null) {
            return;
        }

        recorder.getResultRecorder().recordCid(cid);
    }

    public static boolean isReplayByFilter(TraceContext traceContext, short type, Method method) {
        // Uses the declaring class's fully qualified name and the bare method name.
        return isReplayByFilter(traceContext, type, method.getDeclaringClass().getName(), method.getName());
    }

    public static boolean isReplayByFilter(TraceContext traceContext, short type, String apiClass, String apiMethod) {
        // Without a replay context or a replay filter, the call is not replayed and nothing is
        // reported.
        ReplayContext replayContext = traceContext.getReplayContext();
        if (replayContext == null) {
            return false;
        }

        ReplayFilter replayFilter = replayContext.getReplayFileter();
        if (replayFilter == null) {
            return false;
        }

        if (replayFilter.isReplay(type, apiClass, apiMethod)) {
            return true;
        }

        // A call filtered out is reported as a DO_NOT_REPLAY_BY_FILTER failure naming the data
        // type, class and method, and then false is returned. This requires a current trace with a
        // span recorder.
        String msg = String.format("do not replay(%s:%s:%s) by filter", RecordDataType.findByCode(type).getName(), apiClass, apiMethod);
        traceContext.currentTraceObject().getSpanRecorder().getReplayCallContext().replayReport(TaskResult.newFail(ReplayResultConstants.MsgType.DO_NOT_REPLAY_BY_FILTER, msg));
        return false;
    }

    public static RecordData recordData(Trace trace, boolean isEvent) {
        ResultRecorder recorder = getResultRecorder(trace);
        if (recorder == null) {
            return null;
        }
        //添加一个事件节点
        RecordData recordData = recorder.record(trace, isEvent);
        // Null is returned when the new record is not recording, even though recorder.record has
        // already been called.
        if (!recordData.recording()) {
            return null;
        }
        return recordData;
    }

    public static boolean recording(TraceContext traceContext, Trace trace) {
        // Replay takes precedence: nothing is recorded while replaying.
        if (YitRepeater.replaying(traceContext)) {
            return false;
        }

        if (getResultRecorder(trace) == null || YitCommonRecorder.isInYitCommonCache(trace)) {
            return false;
        }

        return true;
    }

    private static ResultRecorder getResultRecorder(Trace trace) {
        // Each check returns null on failure, so callers see one null for an unsampled trace, a
        // missing recorder or a recorder that is not recording.
        if (trace == null || !trace.canSampled()) {
            return null;
        }

        SpanRecorder spanRecorder = trace.getSpanRecorder();
        if (spanRecorder == null) {
            return null;
        }

        ResultRecorder resultRecorder = spanRecorder.getResultRecorder();
        if (resultRecorder == null) {
            return null;
        }

        if (!resultRecorder.recording()) {
            return null;
        }

        return resultRecorder;
    }

    public static String buildApi(String className, String methodName) {
        // Joins the names as className:methodName, so com.a.B and run give com.a.B:run; the
        // builder is sized exactly for that length. Both arguments must be non-null.
        final StringBuilder stringBuilder = new StringBuilder(className.length() + 1 + methodName.length());
        stringBuilder.append(className);
        stringBuilder.append(':');
        stringBuilder.append(methodName);
        return stringBuilder.toString();
    }

    public static RecordDataBuffer getRecordDataFromBuffer() {
        return RECORDER_BUFFER.get();
    }

    public static void setRecordDataToBuffer(RecordData recordData) {
        RECORDER_BUFFER.get().setRecordData(recordData);
    }

    public static void clearRecordDataBuffer() {
        RECORDER_BUFFER.get().clear();
    }
}
