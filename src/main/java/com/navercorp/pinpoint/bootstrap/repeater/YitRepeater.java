/*
 * Static helpers shared by YitEventRepeater and replay interceptors. They tell whether the trace
 * context is replaying, reach its datasource, decoder and span call context, and look up recorded
 * events with fuzzy matching through ReplayEventGetter. Exceptions meant for the intercepted
 * caller are wrapped in ThrowThrowable, which YitEventRepeater rethrows without reporting a replay
 * error. Other helpers format transaction and span ids and replay-key metadata as text or a map,
 * merge recorded argument bodies into the current arguments, and bind a call context to the
 * current trace's span.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayCallContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayData;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayDatasource;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayDecoder;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayEvent;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayKeyBuilder;
import com.navercorp.pinpoint.bootstrap.interceptor.replay.ThrowThrowable;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.buffer.ThreadLocalStringBuilder;
import com.navercorp.pinpoint.common.replay.RecordDataType;
import com.navercorp.pinpoint.common.replay.ReplayException;
import com.navercorp.pinpoint.common.replay.ReplayResultConstants;
import com.navercorp.pinpoint.common.util.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

public class YitRepeater {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(YitRepeater.class);
    private static final boolean DEBUG = LOGGER.isDebugEnabled();

    /**
     * The marker is null, so isNotReplayResult is true for every null value.
     */
    private static final Object NOT_REPLAY_RESULT = null;

    public static Object getNotReplayResult() {
        return NOT_REPLAY_RESULT;
    }

    public static boolean isNotReplayResult(Object object) {
        return NOT_REPLAY_RESULT == object;
    }

    /**
     * The message goes into a plain RuntimeException wrapped in ThrowThrowable, so it reaches the
     * caller as a thrown exception rather than a replay error report.
     */
    public static void throwRuntimeException(String message) throws ThrowThrowable {
        throw new ThrowThrowable(new RuntimeException(message));
    }

    public static void throwReplayException(String message, ReplayResultConstants.MsgType msgType) throws ThrowThrowable {
        throw new ThrowThrowable(new ReplayException(message, msgType));
    }

    public static ReplayException newReplayException(Throwable throwable, ReplayResultConstants.MsgType msgType) {
        return new ReplayException(throwable, msgType);
    }

    /**
     * A missing replay context counts as not replaying.
     */
    public static boolean replaying(TraceContext traceContext) {
        if (traceContext.getReplayContext() != null
                && traceContext.getReplayContext().isReplaying()) return true;

        return false;
    }

    /**
     * Throws with message "trace null" or "trace can not sampled" when no usable trace exists.
     */
    public static void checkTrace(Trace trace) throws ThrowThrowable {
        if (trace == null || !trace.canSampled()) {
            throwRuntimeException(String.format("trace %s", trace == null ? "null" : "can not sampled"));
        }
    }

    /**
     * Null and non-Throwable values pass through; a ThrowThrowable is rethrown as it is so it is
     * never wrapped twice, and any other Throwable is wrapped once.
     */
    public static void tryThrow(Object o) throws ThrowThrowable {
        if (o == null) return;
        if (o instanceof ThrowThrowable) {
            throw (ThrowThrowable)o;
        } else  if (o instanceof Throwable) {
            throw new ThrowThrowable((Throwable) o);
        }

    }

    /**
     * Unlike replaying, this does not check for a null replay context, so call it only after
     * replaying returned true.
     */
    public static ReplayDatasource getReplayDatasource(TraceContext traceContext) {
        return traceContext.getReplayContext().getReplayDatasource();
    }

    public static ReplayDecoder getReplayDecoder(TraceContext traceContext) {
        return getReplayDatasource(traceContext).getReplayDecoder();
    }

    public static ReplayCallContext getReplayCallContext(Trace trace) {
        return trace.getSpanRecorder().getReplayCallContext();
    }

    /**
     * Both overloads turn on fuzzy matching; the second also hands the getter data taken from the
     * recorder.
     */
    public static ReplayEvent getReplayEvent(Trace trace, ReplayDatasource replayDatasource, ReplayKeyBuilder replayKeyBuilder) throws ThrowThrowable {
        return new ReplayEventGetter(trace, replayDatasource, replayKeyBuilder)
                .setGetFuzzy(true)
                .getReplayEvent();
    }

    public static ReplayEvent getReplayEvent(Trace trace, ReplayDatasource replayDatasource, ReplayKeyBuilder replayKeyBuilder, DataFromRecorder dataFromRecorder) throws ThrowThrowable {
        return new ReplayEventGetter(trace, replayDatasource, replayKeyBuilder)
                .setDataFromRecorder(dataFromRecorder)
                .setGetFuzzy(true)
                .getReplayEvent();
    }

    /**
     * For txId "abc" and spanId 7 the result is "abc & 7"; null data gives "null".
     */
    public static String buildTxIdAtSpanId(ReplayData replayData) {
        return replayData == null ? "null": buildTxIdAtSpanId(replayData.getTxId(), replayData.getSpanId());
    }

    protected static String buildTxIdAtSpanId(String txId, long spanId) {
        // reset reuses this thread's builder, and toString copies the text out before the next
        // call clears it.
        StringBuilder stringBuilder = STRING_BUILDER_LOCAL.reset();
        stringBuilder.append(txId);
        stringBuilder.append(" & ");
        stringBuilder.append(spanId);
        return stringBuilder.toString();
    }

    /**
     * Merges pairwise up to the shorter array: with 3 recorded args and 2 current args only
     * indexes 0 and 1 are merged, and an empty array on either side merges nothing.
     */
    public static void updateArgsByBody(ReplayDecoder replayDecoder, Object[] args, Object[] currentArgs) {
        if (ArrayUtils.isEmpty(currentArgs) || ArrayUtils.isEmpty(args)) return;

        for (int i = 0; i < currentArgs.length && i < args.length; ++i) {
            replayDecoder.mergeByBody(args[i] , currentArgs[i]);
        }
    }

    private static final ThreadLocalStringBuilder STRING_BUILDER_LOCAL = new ThreadLocalStringBuilder();

    public static String metaInfo(ReplayKeyBuilder replayKeyBuilder) {
        return metaInfo(replayKeyBuilder, replayKeyBuilder.getMeta(), replayKeyBuilder.getDataType());
    }

    protected static String metaInfo(ReplayKeyBuilder replayKeyBuilder , Object meta, short dataType) {
        String metaJson = replayKeyBuilder.metaJson(meta);
        RecordDataType recordDataType = RecordDataType.findByCode(dataType);

        // Builds multi-line text of the data type name, the meta as JSON and the search attributes
        // taken from that meta.
        return ThreadLocalStringBuilder.defaultToString(new String[]{
                "dataType=(", recordDataType.getName(), "), meta=(\n",
                metaJson, "\n), search attrs=( \n",
                replayKeyBuilder.getSearchAttrs(meta), "\n"});
    }

    /**
     * Same three parts as metaInfo, but the meta object goes in as it is, not as JSON.
     */
    public static Map metaJsonMap(ReplayKeyBuilder replayKeyBuilder) {
        Map<String, Object> result = new HashMap<>();
        RecordDataType recordDataType = RecordDataType.findByCode(replayKeyBuilder.getDataType());
        Object meta = replayKeyBuilder.getMeta();
        result.put("dataType", recordDataType.getName());
        result.put("meta", meta);
        result.put("searchAttrs", replayKeyBuilder.getSearchAttrs(meta));
        return result;
    }

    /**
     * False when either side is null; otherwise the runtime classes must be equal, so a subclass
     * and its parent do not match.
     */
    public static boolean classEquals(Object a, Object b) {
        if (a == null || b == null) return false;
        return a.getClass().equals(b.getClass());
    }

    /**
     * Overwrites any call context already on the current span after stamping it with that trace's
     * transaction and span ids.
     */
    public static void setReplayCallContext(TraceContext traceContext, ReplayCallContext replayCallContext) {
        Trace trace = traceContext.currentTraceObject();
        TraceId traceId = trace.getTraceId();
        replayCallContext.setTxId(traceId.getTransactionId());
        replayCallContext.setSpanId(traceId.getSpanId());
        SpanRecorder spanRecorder = trace.getSpanRecorder();
        spanRecorder.setReplayCallContext(replayCallContext);
    }


}
