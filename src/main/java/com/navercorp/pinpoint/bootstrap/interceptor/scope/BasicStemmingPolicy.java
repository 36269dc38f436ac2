/*
 * Stems an incoming request's txType from its URL and HTTP method. If the trace already holds a
 * txType that starts with a known HTTP method word, that value is saved and echoed in the response
 * header. Otherwise the stemmed URL is stored only as a suggestion on the trace id, and nothing is
 * done after the call.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;

/**
 * Applies naive txType vanilla logic to stem txType, making sure we don't end up with too many txTypes slipping into the tiers
 */
public class BasicStemmingPolicy extends DefaultStemmingPolicy {
    private IIngressStemmingInterceptor interceptor;

    public BasicStemmingPolicy(IStemmingInterceptor interceptor,
                               TraceContext traceContext) {
        super(interceptor, traceContext);
        // The cast requires the interceptor to implement IIngressStemmingInterceptor; any other
        // type fails here with a ClassCastException.
        this.interceptor = (IIngressStemmingInterceptor) interceptor;
    }

    @Override
    public boolean applyStemmingPolicy(Object target, Object[] args) {
        boolean foundTx = applyStemmingPolicyInBefore(target, args);
        TraceId traceHeader = getTraceHeader();
        if (foundTx) {
            // foundTx is true only when the parent found a trace id, which is read again just
            // above for the header value.
            interceptor.setHeadersInResponse(target, args, Header.HTTP_TX_TYPE.toString(), traceHeader.getTxType(), null);
            return true;
        }
        if (traceHeader == null) {
            return false;
        }

        String httpMethod = interceptor.getHttpMethodFromRequest(target, args);

        String requestURL = interceptor.getRequestURLFromRequest(target, args);
        // The stemmed URL is stored as a suggestion rather than saved with saveTxType, so the
        // trace's actual txType stays unchanged.
        String calcTxType = URLVanillaStemmingLogic.getStemmedURL(requestURL, httpMethod);
        traceHeader.setSuggettedTXType(calcTxType);
        return true;
    }

    @Override
    public boolean updateStemmingPolicy(Object target, Object[] args, Object result, Throwable throwable) {
        return false;
    }
}
