/*
 * Shared base for stemming policies. Both policy entry points return false and do nothing unless
 * overridden, and package helpers read the current trace's id and decide whether its txType is
 * already in final form. applyStemmingPolicyInBefore accepts a txType that starts with one of the
 * HTTP_METHOD words and writes it back through saveTxType. saveTxType updates the trace id and, by
 * default, the trace as well.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public abstract class DefaultStemmingPolicy implements IStemmingPolicy {
    protected PLogger logger = PLoggerFactory
            .getLogger(DefaultStemmingPolicy.class);
    final static String ERROR_RETRIEVE_ORIG_TX = "/";
    public static final String[] HTTP_METHOD = new String[]{"ALL", "GET", "POST", "PUT", "DELETE", "HEAD", "CONNECT", "OPTIONS", "TRACE", "PATCH", "RPC"};
    final static String TX_SEPARATOR = "_";
    protected TraceContext traceContext;
    protected IStemmingInterceptor interceptor;

    protected DefaultStemmingPolicy(IStemmingInterceptor interceptor, TraceContext traceContext) {
        this.interceptor = interceptor;
        this.traceContext = traceContext;
    }

    @Override
    public boolean applyStemmingPolicy(Object target, Object[] args) {
        return false;
    }

    /**
     * Returns true only when a trace id exists and its txType is non-empty and starts with a
     * method word; in all other cases subclasses are left to compute a txType.
     */
    boolean applyStemmingPolicyInBefore(Object target, Object[] args) {
        TraceId traceHeader = getTraceHeader();
        if (traceHeader == null) {
            return false;
        }
        Trace trace = traceContext.currentRawTraceObject();

        String txType = traceHeader.getTxType();
        if (txType == null || txType.isEmpty()) {
            return false;
        }

        if (isTxTypeUpdated(txType)) {
            saveTxType(trace, txType);
            return true;
        }

        return false;
    }

    /**
     * Case-insensitive prefix test against every HTTP_METHOD entry, e.g. "get /users" and
     * "RPC:foo" pass while "/users" does not.
     */
    boolean isTxTypeUpdated(String currTxType) {
        if (currTxType != null) {
            for (String s : HTTP_METHOD) {
                if (currTxType.toUpperCase().startsWith(s)) {
                    return true;
                }
            }
        }

        return false;
    }

    void saveTxType(Trace trace, String calcTxType) {
        saveTxType(trace, calcTxType, true);
    }

    /**
     * A null trace is logged and ignored, and a null txType changes nothing; with shouldUpdateSpan
     * false, only the trace id receives the value.
     */
    void saveTxType(Trace trace, String calcTxType, boolean shouldUpdateSpan) {
        if (trace == null) {
            logger.error("APM - DefaultStemmingPolicy - saveTxType: Trace is null.");
            return;
        }

        TraceId traceHeader = trace.getTraceId();
        if (calcTxType != null) {
            traceHeader.setTxType(calcTxType);
            logger.debug("APM - DefaultStemmingPolicy - saveTxType: calcTxType ==  {}, from policy: {}", calcTxType, this.getClass().getName());
            if (shouldUpdateSpan) {
                trace.setTxType(calcTxType);
            }
        }
    }

    /**
     * Returns null, after logging an error, when no trace is active, so callers must check the
     * result.
     */
    protected TraceId getTraceHeader() {
        Trace trace = traceContext.currentRawTraceObject();
        if (trace == null) {
            logger.error("APM - FrameworkStemmingPolicy - Failed to retrieve the trace");
            return null;
        }
        return trace.getTraceId();
    }
}
