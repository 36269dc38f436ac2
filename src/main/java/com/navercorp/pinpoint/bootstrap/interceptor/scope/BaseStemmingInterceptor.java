/*
 * Base for interceptors that run a tech-based stemming policy around a call and echo the trace's
 * txType into the response. before lets the policy act first and then writes the txType header
 * through the subclass's setHeaderInResponse, so the header carries the txType as it stands after
 * that policy pass. after hands the call's result and error to the same policy.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor;

public abstract class BaseStemmingInterceptor implements AroundInterceptor, IStemmingInterceptor {

    public static final String PROXY = "@@ZUUL@@";
    protected final MethodDescriptor descriptor;
    protected final TraceContext traceContext;
    protected IStemmingPolicy techBasedStemmingPolicy;

    public BaseStemmingInterceptor(TraceContext traceContext,
                                   MethodDescriptor descriptor) {
        this.descriptor = descriptor;
        this.traceContext = traceContext;
        techBasedStemmingPolicy = new TechBasedStemmingPolicy(this, traceContext);
    }

    @Override
    public void before(Object target, Object[] args) {
        techBasedStemmingPolicy.applyStemmingPolicy(target, args);
        setTxTypeHeader(target, args);
    }

    protected abstract void setHeaderInResponse(Object target, Object[] args, String header, String txType);

    /**
     * The header is skipped when there is no current trace, when the txType is null or empty, or
     * when the txType starts with the PROXY marker.
     */
    private void setTxTypeHeader(Object target, Object[] args) {
        Trace currentTrace = traceContext.currentTraceObject();
        if (currentTrace == null) return;
        String txType = currentTrace.getTraceId().getTxType();
        if (txType == null || txType.isEmpty())
            return;

        if (txType.startsWith(PROXY)) return;

        setHeaderInResponse(target, args, Header.HTTP_TX_TYPE.toString(), txType);
    }

    @Override
    public void after(Object target, Object[] args, Object result,
                      Throwable throwable) {
        techBasedStemmingPolicy.updateStemmingPolicy(target, args, result, throwable);
    }
}
