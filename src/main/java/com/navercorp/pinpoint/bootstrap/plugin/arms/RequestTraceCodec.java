/*
 * Sets out how one trace header format is written to and read from a request. inject writes the
 * context of the next span to the request. extract turns incoming headers back into a TraceId or
 * returns null. The remaining getters read single values of that format, and generateTraceId
 * creates a fresh id in that format.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;

public interface RequestTraceCodec {

    // for inject
    void inject(TraceContext traceContext, RequestTrace requestTrace, Trace trace, TraceId nextId);

    // for extract
    TraceId extract(TraceContext traceContext, RequestTrace requestTrace);

    /**
     * The string returned here is what JaegerCodec.extract passes to
     * SamplingFlagUtils.isSamplingFlag.
     */
    String getSamplingFlag(RequestTrace requestTrace);

    String getParentApplication(RequestTrace requestTrace);

    String getParentRpcName(RequestTrace requestTrace);

    String getRpcId(RequestTrace requestTrace);

    void withBaggage(RequestTrace requestTrace, TraceId traceId);

    // generate TraceId
    String generateTraceId();
}
