/*
 * Stems the request before the call through the inherited logic. After the call, it picks a
 * transaction type, writes it as the HTTP_TX_TYPE response header and saves it on the current
 * trace.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;

/**
 * <p>
 * Stemming policy that applies stemming before the call and, after the call, writes the transaction type
 * into the response headers through the ingress stemming interceptor.
 * </p>
 */
public class UrlStemmerWrapperPolicy extends DefaultStemmingPolicy {

	private IIngressStemmingInterceptor interceptor;

	public UrlStemmerWrapperPolicy(IStemmingInterceptor interceptorP, TraceContext traceContextP) {
		super(interceptorP, traceContextP);
		// The cast throws ClassCastException unless the interceptor also implements
		// IIngressStemmingInterceptor, which supplies the header writer.
		interceptor = (IIngressStemmingInterceptor) interceptorP;
	}

	@Override
	public boolean applyStemmingPolicy(Object target, Object args[]) {

		return applyStemmingPolicyInBefore(target, args);
	}


	@Override
	public boolean updateStemmingPolicy(Object target, Object[] args, Object result, Throwable throwable) {
		TraceId traceHeader = getTraceHeader();

		if (traceHeader == null) {
			return false;
		}

		Trace trace = traceContext.currentRawTraceObject();

		String currTxType = traceHeader.getTxType();

		// Falls back to the suggested type when the header's type is null, empty or not judged
		// updated by isTxTypeUpdated.
		if (currTxType == null || currTxType.equals("") || !isTxTypeUpdated(currTxType)) {
			currTxType = traceHeader.getSuggettedTXType();
		}

		interceptor.setHeadersInResponse(target, args, Header.HTTP_TX_TYPE.toString(), currTxType, result);

		saveTxType(trace, currTxType);
		return true;
	}
}
