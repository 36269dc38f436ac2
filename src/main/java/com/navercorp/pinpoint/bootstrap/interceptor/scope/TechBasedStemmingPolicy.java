package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;

/**
 * Policy of BaseStemmingInterceptor: before the call it leaves a transaction type in the trace id,
 * so the interceptor can echo it in the response. A method-prefixed type is kept (and written to
 * the span); any other type is left as it is; without one, the suggested type goes to the trace id
 * only, and the span gets its type later from the ingress policies.
 */
public class TechBasedStemmingPolicy extends DefaultStemmingPolicy {

    public TechBasedStemmingPolicy(IStemmingInterceptor interceptor, TraceContext traceContext) {
        super(interceptor, traceContext);
    }

    @Override
    public boolean applyStemmingPolicy(Object target, Object[] args) {
        // When the before-hook acts, nothing else is done here.
        if (applyStemmingPolicyInBefore(target, args)) {
            return true;
        }
        TraceId traceHeader = getTraceHeader();
        if (traceHeader == null) {
            // Without a trace header there is nothing to apply, so this returns false.
            return false;
        }
        String txType = traceHeader.getTxType();
        // A present type, method-prefixed or not, is left alone; only a null or empty type is
        // filled.
        if (txType == null || txType.isEmpty()) {
            saveTxType(traceContext.currentRawTraceObject(), traceHeader.getSuggettedTXType(), false);
        }
        // Returns true even when the existing type was kept unchanged.
        return true;
    }

    @Override
    public boolean updateStemmingPolicy(Object target, Object[] args, Object result, Throwable throwable) {
        // Always false, because this policy does nothing after the call.
        return false;
    }
}
