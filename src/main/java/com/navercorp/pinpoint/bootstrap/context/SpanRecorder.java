package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.bootstrap.context.replay.ReplayCallContext;
import com.navercorp.pinpoint.common.trace.ServiceType;

/**
 * Records attributes of the root span of a trace; supplied by the agent.
 */
public interface SpanRecorder {

    ResultRecorder getResultRecorder();

    ReplayCallContext getReplayCallContext();

    void setReplayCallContext(ReplayCallContext replayCallContext);

    void recordServiceType(ServiceType serviceType);

    /**
     * Applies to the root span, unlike SpanEventRecorder.recordApi, which records one traced call.
     */
    void recordApi(MethodDescriptor methodDescriptor);

    void recordRpcName(String rpcName);
}
