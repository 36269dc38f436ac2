/*
 * Marks responses whose traces should keep a full call chain and, for endpoint clients, attaches a
 * Base64 block of server timing data. before acts only when a trace is active and works on the
 * response through the subclass's getHeader, setHeader and getStatus hooks; after does nothing.
 * Endpoint sources get only the encoded block. Other traces get the forced-call-chain header set
 * to true when the trace is already forced, when the status is 400 or more and error sampling is
 * not suppressed for the txType, or when the sampler reports high latency.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.http;

import com.navercorp.pinpoint.bootstrap.context.ActiveTraces;
import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import javax.xml.bind.DatatypeConverter;

public abstract class ResponseFinishInterceptor implements AroundInterceptor {
    protected final PLogger logger = PLoggerFactory
            .getLogger(this.getClass());
    private TraceContext traceContext;
    private MethodDescriptor descriptor;

    public ResponseFinishInterceptor(TraceContext context, MethodDescriptor descriptor) {
        this.traceContext = context;
        this.descriptor = descriptor;
    }

    @Override
    public void before(Object target, Object[] args) {
        Trace trace = traceContext.currentRawTraceObject();
        if (trace == null) {
            return;
        }
        // Endpoint clients return here, so their responses never receive the forced-call-chain
        // header from this method.
        boolean isEP = addEPHeaders(target, args, trace);
        if (isEP) {
            return;
        }

        // A response already marked true is left as is, so neither the trace nor the header is
        // touched again.
        if("true".equalsIgnoreCase(getHeader(target, args, Header.HTTP_FORCED_CALL_CHAIN.toString()))) {
            return;
        }

        if (trace.isForcedCallChain()) {
            setHeader(target, args, Header.HTTP_FORCED_CALL_CHAIN.toString(), "true");
        } else {
            int status = getStatus(target, args);

            // Example: a 404 forces the call chain unless the sampler suppresses error sampling
            // for this txType; a 399, or a suppressed error, falls through to the high-latency
            // check.
            if (status >= 400 && !traceContext.getSampler().isSamplingOnErrorSuppressed(trace.getTraceId().getTxType())) {
                trace.forceCallChain();
                setHeader(target, args, Header.HTTP_FORCED_CALL_CHAIN.toString(), "true");
            } else {
                if (traceContext.getSampler().isSamplingHighLatency(traceContext.getTierWithIdentifyingPort(), trace.getTxType(), trace.getStartTime(), ActiveTraces.getRpcElapsed(trace))) {
                    setHeader(target, args, Header.HTTP_FORCED_CALL_CHAIN.toString(), "true");
                    trace.forceCallChain();
                }
            }
        }
    }

    private boolean addEPHeaders(Object target, Object[] args, Trace trace) {
        // The trace id's source resource id is looked up by exact id, so only ids stored in that
        // form, such as "Browser" or "Android", count as endpoint sources.
        SourceClientType sourceClientType = SourceClientType.fromString(trace.getTraceId().getSrcResourceId());
        if (sourceClientType != null && sourceClientType.isEndpoint()) {
            long selfTime = ActiveTraces.getSelfElapsed(trace);

            StringBuilder headers = new StringBuilder(100);
            // The payload is latency=selfTime, plus &traceIdHash when a call chain is kept or
            // forced; the whole string is Base64-encoded into a single header value.
            headers.append(Header.HTTP_EP_X_SERVER_LATENCY).append("=").append(selfTime);
            if (trace.canCallCain() || trace.isForcedCallChain()) {
                headers.append("&").append(Header.HTTP_ZIPKIN_TRACE_ID.toString()).append('=')
                        .append(Long.toString(trace.getTraceId().getTraceIdHash()));
            }
            String headerBase64 = DatatypeConverter.printBase64Binary(headers.toString().getBytes());
            setHeader(target, args, Header.HTTP_EP_HEADERS.toString(), headerBase64);
            return true;
        } else {
            return false;
        }
    }

    protected abstract void setHeader(Object target, Object[] args, String name, String value);

    protected abstract int getStatus(Object target, Object[] args);

    protected abstract String getHeader(Object target, Object[] args, String name);

    @Override
    public void after(Object target, Object[] args, Object result, Throwable throwable) {

    }
}
