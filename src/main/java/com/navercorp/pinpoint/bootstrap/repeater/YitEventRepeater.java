/*
 * Replays one intercepted call inside a trace block and reports failures to the replay call
 * context. replay() first gets a trace. It keeps one it already holds, borrows the current one
 * while replaying is active, or opens a new sampled trace. If none can be had it returns the
 * not-replayed marker. It then attaches a ReplayCallContext to the span, opens a block that
 * records API, service type and destination, and passes itself to the builder's ReplayService,
 * which reads target, args, trace, recorder and call context through the getters. A trace opened
 * here is removed and closed afterwards; borrowed traces stay.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.SpanEventRecorder;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayCallContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayContext;
import com.navercorp.pinpoint.bootstrap.interceptor.replay.ThrowThrowable;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.replay.ReplayResultConstants;
import com.navercorp.pinpoint.common.replay.TaskResult;
import com.navercorp.pinpoint.common.trace.ServiceType;

import java.util.Objects;

public class YitEventRepeater {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(YitEventRepeater.class);
    private static final boolean DEBUG = LOGGER.isDebugEnabled();
    private static final String REPLAY_ROOT_SCOPE_NAME = "REPLAY_ROOT_SCOPE_NAME";

    private final Builder builder;
    private final Object target;
    private final String returnType;
    private final Object[] args;

    /**
     * Set lazily by fillTrace and null until replay() runs; the getters for trace, recorder and
     * call context are only meaningful while or after replay() runs.
     */
    private Trace trace;
    private ReplayCallContext replayCallContext;
    private SpanEventRecorder recorder;
    /**
     * True only when createReplayTrace opened the trace, which makes deleteIfReplayRoot remove it
     * after the replay.
     */
    private boolean replayRoot;

    public YitEventRepeater(Builder builder, Object target, String returnType, Object[] args) {
        this.builder = builder;
        this.target = target;
        this.returnType = returnType;
        this.args = args;
    }

    public String getReturnType() {
        return returnType;
    }

    public Object[] getArgs() {
        return args;
    }

    public Trace getTrace() {
        return trace;
    }

    public SpanEventRecorder getRecorder() {
        return recorder;
    }

    public ReplayCallContext getReplayCallContext() {
        return replayCallContext;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * When fillTrace fails no block is opened and YitRepeater's marker, which is null, is
     * returned.
     */
    public Object replay() {
        if (!fillTrace()) {
            return YitRepeater.getNotReplayResult();
        }

        fillReplayCallContext();
        // The finally runs whether the service returns or throws, so a trace opened here never
        // outlives the call.
        try {
            return replayByMethodInfo();
        } finally {
            deleteIfReplayRoot();
        }
    }

    private Object replayByMethodInfo() {
        // The recorder is stored before the service runs so ReplayService can reach it through
        // getRecorder; the block must be closed by the matching traceBlockEnd below.
        this.recorder = trace.traceBlockBegin();
        try {
            this.recorder.recordApi(builder.descriptor);
            this.recorder.recordServiceType(ServiceType.YIT_REPLAY);
            this.recorder.recordDestinationId(builder.destinationId);
            return builder.replayService.replay(this);
        } catch (ThrowThrowable throwThrowable) {
            this.recorder.recordException(throwThrowable.getThrowable());
            throw throwThrowable;
        } catch (RuntimeException e) {
            this.recorder.recordException(e);
            this.replayCallContext.replayReport(newReplayEventErrorResult(e));
            throw e;
        } catch (Throwable t) {
            this.recorder.recordException(t);
            this.replayCallContext.replayReport(newReplayEventErrorResult(t));
            throw new RuntimeException(t);
        } finally {
            // Ends the block on every path, before replay's own finally can delete the trace.
            this.trace.traceBlockEnd();
        }
    }

    private TaskResult newReplayEventErrorResult(Throwable t) {
        return TaskResult.newFail(ReplayResultConstants.MsgType.FAIL_REPLAY_EVENT_ERROR , t);
    }

    private void fillReplayCallContext() {
        // Reuses a context already on the span recorder, for example one set by createReplayTrace
        // or by an earlier repeater on the same trace; a new one is stored on the span so later
        // repeaters share it.
        replayCallContext = YitRepeater.getReplayCallContext(trace);
        if (replayCallContext == null) {
            replayCallContext = createEmptyReplayCallContext(trace);
            trace.getSpanRecorder().setReplayCallContext(replayCallContext);
        }
    }

    private boolean fillTrace() {
        if (trace != null) return true;
        // Without an active replay the call is left alone and replay() returns the marker.
        if (!YitRepeater.replaying(builder.traceContext)) return false;

        // A trace already current is borrowed; replayRoot stays false so this repeater never
        // deletes it.
        trace = builder.traceContext.currentRawTraceObject();
        if (trace != null) return true;

        trace = createReplayTrace();
        if (trace == null) return false;

        replayRoot = true;
        return true;
    }

    private Trace createReplayTrace() {
        Trace trace = builder.traceContext.newTraceObject();
        if (trace == null) return null;

        // marks the trace as opened by a replay; replayRoot, not this scope, decides its removal
        trace.addScope(REPLAY_ROOT_SCOPE_NAME);
        // An unsampled new trace is removed and closed at once so it does not stay as the current
        // trace, and replay is skipped.
        if (trace.canSampled()) {
            SpanRecorder recorder = trace.getSpanRecorder();
            recorder.recordServiceType(ServiceType.YIT_REPLAY);
            recorder.recordApi(builder.descriptor);
            recorder.recordRpcName(builder.descriptor.getFullName());
            // The root span gets its own call context up front, which fillReplayCallContext then
            // finds and reuses.
            recorder.setReplayCallContext(createEmptyReplayCallContext(trace));
            return trace;
        } else {
            deleteTrace(trace);
            return null;
        }
    }

    private ReplayCallContext createEmptyReplayCallContext(Trace trace) {
        ReplayCallContext replayCallContext = builder.getReplayContext().newReplayCallContext();
        // Stamping the transaction id and span id ties the context's reports to this span.
        replayCallContext.setTxId(trace.getTraceId().getTransactionId());
        replayCallContext.setSpanId(trace.getTraceId().getSpanId());
        return replayCallContext;
    }

    private void deleteTrace(Trace trace) {
        if (DEBUG) {
            LOGGER.debug("Delete replay include trace={}, sampled={}", trace, trace.canSampled());
        }
        // Removes whatever trace the context holds as current, which for a trace opened by
        // createReplayTrace is that trace, then closes it.
        builder.traceContext.removeTraceObject();
        trace.close();
    }

    /**
     * Only the trace this repeater created in createReplayTrace is deleted; borrowed traces are
     * left alone, even when an outer repeater gave them the root scope.
     */
    private void deleteIfReplayRoot() {
        if (replayRoot) {
            deleteTrace(trace);
        }
    }

    public static Builder newBuilder(TraceContext traceContext, MethodDescriptor descriptor, ReplayService replayService, String destinationId) {
        return new Builder(traceContext, descriptor, replayService, destinationId);
    }

    /**
     * Holds the settings for one intercepted method, all required non-null, and build creates a
     * fresh repeater for each call with its own target, return type and args.
     */
    public static class Builder {
        private final TraceContext traceContext;
        private final MethodDescriptor descriptor;
        private final ReplayService replayService;
        private final String destinationId;

        public Builder(TraceContext traceContext, MethodDescriptor descriptor, ReplayService replayService, String destinationId) {
            this.traceContext = Objects.requireNonNull(traceContext, "traceContext must not be null");
            this.descriptor = Objects.requireNonNull(descriptor, "descriptor must not be null");
            this.replayService = Objects.requireNonNull(replayService, "replayService must not be null");
            this.destinationId = Objects.requireNonNull(destinationId, "destinationId must not be null");
        }

        public TraceContext getTraceContext() {
            return traceContext;
        }

        public MethodDescriptor getDescriptor() {
            return descriptor;
        }

        public ReplayService getReplayService() {
            return replayService;
        }

        public String getDestinationId() {
            return destinationId;
        }

        public YitEventRepeater build(Object target, String returnType, Object[] args) {
            return new YitEventRepeater(this, target, returnType, args);
        }

        public ReplayContext getReplayContext() {
            return traceContext.getReplayContext();
        }
    }

}
