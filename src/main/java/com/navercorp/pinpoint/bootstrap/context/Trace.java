/*
 * A trace is obtained from TraceContext. traceBlockBegin opens a span event and returns its
 * recorder, traceBlockEnd closes it, and named scopes are added and looked up by name.
 */
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.bootstrap.context.scope.TraceScope;

/**
 * One transaction being traced on the current thread; supplied by the agent.
 */
public interface Trace {

    long getId();

    long getStartTime();

    TraceId getTraceId();

    boolean canSampled();

    boolean canRealSampled();

    boolean canCallCain();

    boolean isForcedCallChain();

    void forceCallChain();

    String getTxType();

    void setTxType(String txType);

    String getRpcName();

    String getConvergenceRpcName();

    SpanRecorder getSpanRecorder();

    SpanEventRecorder currentSpanEventRecorder();

    SpanEventRecorder traceBlockBegin();

    void traceBlockEnd();

    void close();

    void closeLastMileTraceObject(Throwable throwable, boolean sql);

    /**
     * Returns the scope registered under this name by addScope.
     */
    TraceScope getScope(String name);

    void addScope(String name);
}
