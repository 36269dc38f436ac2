/*
 * Carries a trace across a call in B3 headers. Inject writes the trace id, the current span's id
 * and parent span id in hex, and a sampled flag. Extract reverses this: it parses the hex ids and
 * derives the next span id from the incoming span and its parent. The getters for the fields B3
 * lacks answer null, and withBaggage does nothing.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.context.SpanId;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.sampler.SamplingFlagUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.math.BigInteger;

/**
 * Codec for the B3 headers (ids in hex, sampled "1"/"0"). B3 carries no parent application, RPC
 * name, RPC id or baggage.
 */
public class ZipKinCodec extends OpenTracingCodec implements RequestTraceCodec {
    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    private final boolean isDebug = logger.isDebugEnabled();

    private static final String TRACE_ID_NAME = "X-B3-TraceId";
    private static final String SPAN_ID_NAME = "X-B3-SpanId";
    private static final String PARENT_SPAN_ID_NAME = "X-B3-ParentSpanId";
    private static final String SAMPLED_NAME = "X-B3-Sampled";

    @Override
    public void inject(TraceContext traceContext, RequestTrace requestTrace, Trace trace, TraceId nextId) {
        requestTrace.setHeader(TRACE_ID_NAME, nextId.getEagleEyeTraceId());
        // The span ids come from the current trace, not from nextId. Negative longs print as two's
        // complement, so -1 goes out as "ffffffffffffffff".
        requestTrace.setHeader(SPAN_ID_NAME, Long.toHexString(trace.getTraceId().getSpanId()));
        requestTrace.setHeader(PARENT_SPAN_ID_NAME, Long.toHexString(trace.getTraceId().getParentSpanId()));
        requestTrace.setHeader(SAMPLED_NAME, trace.canRealSampled() ? "1" : "0");
    }

    @Override
    public TraceId extract(TraceContext traceContext, RequestTrace requestTrace) {
        String traceId = requestTrace.getHeader(TRACE_ID_NAME);
        String spanId = requestTrace.getHeader(SPAN_ID_NAME);
        // Both the trace id and the span id must be present, and a missing parent span id is
        // allowed.
        if (StringUtils.isEmpty(traceId) || StringUtils.isEmpty(spanId)) {
            return null;
        }
        String parentSpanId = requestTrace.getHeader(PARENT_SPAN_ID_NAME);
        // longValue keeps the low 64 bits, so "ffffffffffffffff" parses back to -1, matching the
        // toHexString output of inject.
        long spanID = new BigInteger(spanId, 16).longValue();
        // A root span sends no parent header, and its parent is then taken as 0.
        long parentSpanID = StringUtils.isEmpty(parentSpanId) ? 0L : new BigInteger(parentSpanId, 16).longValue();
        long nextSpanID = SpanId.nextSpanID(spanID, parentSpanID);

        // The RPC id is fixed at "0". The caller's span id takes the slot that EagleEyeCodec fills
        // with -1, and the derived id becomes this side's span.
        TraceId id = traceContext.createTraceId(traceId, "0", "", "", spanID, nextSpanID, (short) 0, SamplingFlagUtils.isSamplingFlag(getSamplingFlag(requestTrace)));
        if (isDebug) {
            logger.debug("TraceID exist. continue trace. {}", id);
        }
        return id;
    }

    @Override
    public String getSamplingFlag(RequestTrace requestTrace) {
        return requestTrace.getHeader(SAMPLED_NAME);
    }

    @Override
    public String getParentApplication(RequestTrace requestTrace) {
        return null;
    }

    @Override
    public String getParentRpcName(RequestTrace requestTrace) {
        return null;
    }

    @Override
    public String getRpcId(RequestTrace requestTrace) {
        return null;
    }

    @Override
    public void withBaggage(RequestTrace requestTrace, TraceId traceId) {
        // empty
    }

    @Override
    public String generateTraceId() {
        return getTraceId();
    }
}
