/*
 * Carries a trace across a call in plain EagleEye headers. On the sending side, inject writes the
 * next trace id, the RPC id, the parent application and RPC name, a sampled flag and the baggage.
 * On the receiving side, extract reads the same headers to rebuild a TraceId and then calls
 * withBaggage to attach the user data. The single-header getters serve both extract and outside
 * callers. Because inject and extract share the header names, renaming one breaks calls between
 * agents.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.SpanId;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.sampler.SamplingFlagUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The default codec. Plain headers: trace id, RPC id, parent application and RPC name, a "1"/"0"
 * sampled flag, and baggage as "k1=v1,k2=v2" in the user-data header. No span ids are carried.
 */
public class EagleEyeCodec extends OpenTracingCodec implements RequestTraceCodec {
    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * The debug level is read once at construction, so a later PLogger.setLoggerLevel call does
     * not change it for this instance.
     */
    private final boolean isDebug = logger.isDebugEnabled();

    public static final String TRACE_ID_NAME = "EagleEye-TraceID";
    private static final String SAMPLED_NAME = "EagleEye-Sampled";
    private static final String USER_DATA_NAME = "EagleEye-UserData";

    /**
     * Replaces line breaks and the separators ',', '=' and ':' with '_', so a value can go into a
     * header or a baggage list.
     */
    public static String safeInject(String value) {
        // Each matching character is replaced on its own, so "a=b,c" becomes "a_b_c".
        return value == null ? null : value.replaceAll("[\\r\\n,=:]", "_");
    }

    @Override
    public void inject(TraceContext traceContext, RequestTrace requestTrace, Trace trace, TraceId nextId) {
        requestTrace.setHeader(TRACE_ID_NAME, nextId.getEagleEyeTraceId());
        if (!StringUtils.isEmpty(nextId.getEagleEyeRpcId())) {
            requestTrace.setHeader(Header.EAGLEEYE_RPC_ID.toString(), nextId.getEagleEyeRpcId());
        }
        if (!StringUtils.isEmpty(traceContext.getApplicationName())) {
            requestTrace.setHeader(Header.PARENT_APPLICATION_NAME.toString(), safeInject(traceContext.getApplicationName()));
        }
        if (!StringUtils.isEmpty(trace.getRpcName())) {
            // The test checks the raw RPC name, but the converged name is sent whenever it is set.
            requestTrace.setHeader(Header.PARENT_RPC_NAME.toString(), safeInject(trace.getConvergenceRpcName() == null ? trace.getRpcName() : trace.getConvergenceRpcName()));
        }
        // SamplingFlagUtils reads "1" back as sampled and "0" as not.
        requestTrace.setHeader(SAMPLED_NAME, trace.canRealSampled() ? "1" : "0");

        Map<String, String> baggage = nextId.baggageItems();
        if (baggage != null && baggage.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : baggage.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Escaping keeps an embedded ',' or '=' from splitting an entry, so the entry k ->
                // "a=b" goes out as "k=a_b".
                sb.append(safeInject(entry.getKey())).append('=').append(safeInject(entry.getValue()));
            }
            requestTrace.setHeader(USER_DATA_NAME, sb.toString());
        }
    }

    @Override
    public TraceId extract(TraceContext traceContext, RequestTrace requestTrace) {
        String traceId = requestTrace.getHeader(TRACE_ID_NAME);
        // Without a trace id header there is nothing to continue, so no TraceId is built.
        if (StringUtils.isEmpty(traceId)) {
            return null;
        }
        String rpcId = getRpcId(requestTrace);
        if (StringUtils.isEmpty(rpcId)) {
            // An incoming request with no RPC id is treated as the root call "0".
            rpcId = "0";
        }
        // No parent span id on the wire: -1 stands for "missing".
        TraceId id = traceContext.createTraceId(traceId, rpcId, "", "", -1L, SpanId.nextSpanID(-1L), (short) 0, SamplingFlagUtils.isSamplingFlag(getSamplingFlag(requestTrace)));
        // Baggage is attached only after the id exists, because withBaggage writes into that id.
        withBaggage(requestTrace, id);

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
        return requestTrace.getHeader(Header.PARENT_APPLICATION_NAME.toString());
    }

    @Override
    public String getParentRpcName(RequestTrace requestTrace) {
        return requestTrace.getHeader(Header.PARENT_RPC_NAME.toString());
    }

    @Override
    public String getRpcId(RequestTrace requestTrace) {
        return requestTrace.getHeader(Header.EAGLEEYE_RPC_ID.toString());
    }

    /**
     * Reads the user-data header into the trace id's baggage; malformed entries are skipped.
     */
    @Override
    public void withBaggage(RequestTrace requestTrace, TraceId traceId) {
        String userData = requestTrace.getHeader(USER_DATA_NAME);
        if (StringUtils.isEmpty(userData)) {
            return;
        }
        Map<String, String> baggage = new HashMap<String, String>();
        for (String token : userData.split(",")) {
            String[] kv = token.split("=");
            // Only tokens with exactly one '=' are kept, so "a=b,c,d=e=f,g=" yields just a -> b;
            // "g=" splits to one part because split drops trailing empty strings.
            if (kv.length == 2) {
                baggage.put(kv[0], kv[1]);
            }
        }
        // If no token is valid, the id's baggage is left untouched rather than set to an empty
        // map.
        if (baggage.size() > 0) {
            traceId.withBaggage(baggage);
        }
    }

    @Override
    public String generateTraceId() {
        return getTraceId();
    }
}
