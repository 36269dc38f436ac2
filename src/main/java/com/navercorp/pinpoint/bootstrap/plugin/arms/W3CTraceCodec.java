/*
 * Reads and writes the W3C traceparent header "version-traceid-parentid-flags", and accepts only
 * version 00. inject builds the header from the current trace's EagleEye trace id and nextId's
 * parent span id, forced by padOrTrim to 32, 16 and 2 hex digits. extract parses the header
 * through HttpTrace, drops invalid ones, and turns the hex parent id into a long span id. The
 * header carries no parent application, parent RPC name or rpc id, so those getters return null
 * and baggage is ignored. The proxy uses the shared INSTANCE.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.context.SpanId;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.sampler.SamplingFlagUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.math.BigInteger;

/**
 * W3C traceparent header codec.
 *
 * supported protocol version: 00
 */
public class W3CTraceCodec extends OpenTracingCodec implements RequestTraceCodec {

    public final static String HEADER_NAME = "traceparent";
    public final static String DEFAULT_VERSION = "00";
    public static W3CTraceCodec INSTANCE = new W3CTraceCodec();

    private static PLogger LOGGER = PLoggerFactory.getLogger(W3CTraceCodec.class);

    @Override
    public void inject(TraceContext traceContext, RequestTrace requestTrace, Trace trace, TraceId nextId) {
        // Only the low 8 bits of nextId's flags are kept, and the sampled bit is set when the
        // trace is really sampled; it is never cleared here. Flags 0 with sampling give 1, which
        // padOrTrim turns into "01".
        int intFlag = nextId.getFlags() & 0xff;
        if (trace.canRealSampled()) {
            intFlag |= HttpTrace.FLAG_SAMPLED;
        }

        // A negative id already gives 16 hex digits in two's complement. A small one such as 255
        // gives "ff", which is padded to "00000000000000ff".
        String parentSpanId = Long.toHexString(nextId.getParentSpanId());

        HttpTrace httpTrace = new HttpTrace(DEFAULT_VERSION,
                padOrTrim(trace.getTraceId().getEagleEyeTraceId(), 32),
                padOrTrim(parentSpanId, 16),
                padOrTrim(Long.toHexString(intFlag), 2));
        requestTrace.setHeader(HEADER_NAME, httpTrace.getTraceParent());
    }

    /**
     * Pads on the left with zeros or keeps the leading len characters. ("abc", 5) gives "00abc"
     * and ("abcdef", 4) gives "abcd". origin must be non-null.
     */
    public static String padOrTrim(String origin, int len){
        if(origin.length() == len){
            return origin;
        }else if(origin.length() > len){
            return origin.substring(0, len);
        }else {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < len - origin.length(); i++){
                sb.append("0");
            }
            sb.append(origin);
            return sb.toString();
        }
    }

    @Override
    public TraceId extract(TraceContext traceContext, RequestTrace requestTrace) {
        String value = requestTrace.getHeader(HEADER_NAME);
        HttpTrace trace = new HttpTrace(value);
        if (!trace.isValid() || StringUtils.isEmpty(trace.getTraceId())) {
            return null;
        }

        // longValue keeps the low 64 bits, so "ffffffffffffffff" becomes -1, matching how inject
        // prints negative ids.
        long parentSpanId = new BigInteger(trace.getParentId(), 16).longValue();
        long nextSpanId = SpanId.nextSpanID(parentSpanId);

        TraceId id = traceContext.createTraceId(
                trace.getTraceId(), "0", "", "", parentSpanId, nextSpanId, trace.getRawTraceFlags(), SamplingFlagUtils.isSamplingFlag(getSamplingFlag(requestTrace)));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TraceID exist. continue trace. {}", id);
        }
        return id;
    }

    @Override
    public String getSamplingFlag(RequestTrace requestTrace) {
        String value = requestTrace.getHeader(HEADER_NAME);
        HttpTrace trace = new HttpTrace(value);
        // Returns null when the header is missing or malformed, because traceFlags is then null.
        return trace.getTraceFlags();
    }

    @Override
    public String getParentApplication(RequestTrace requestTrace) {
        return null;
    }

    @Override
    public String getParentRpcName(RequestTrace requestTrace) {
        return null;
    }

    @Override
    public String getRpcId(RequestTrace requestTrace) {
        return null;
    }

    @Override
    public void withBaggage(RequestTrace requestTrace, TraceId traceId) {
        // empty
    }

    @Override
    public String generateTraceId() {
        return getTraceId();
    }

    public static class HttpTrace {

        /**
         * Bit 0 of the trace-flags byte marks the trace as sampled.
         */
        private final static byte FLAG_SAMPLED = 0x01;

        private final String version;
        private final String traceId;
        private final String parentId;
        private final String traceFlags;
        private final boolean valid;

        /**
         * Used for outgoing headers; it performs no checks and always marks the value valid.
         */
        public HttpTrace(String version, String traceId, String parentId, String traceFlags) {
            this.version = version;
            this.traceId = traceId;
            this.parentId = parentId;
            this.traceFlags = traceFlags;
            this.valid = true;
        }

        public HttpTrace(String value) {
            if (StringUtils.isEmpty(value)) {
                this.version = null;
                this.traceId = null;
                this.parentId = null;
                this.traceFlags = null;
                this.valid = false;
                return;
            }

            // Split has no limit, and only the first four parts are checked, so "00-a-b-01-x"
            // passes with flags "01". Field widths are not checked, so a short trace id such as
            // "abc" is accepted.
            String[] parts = value.split("-");
            if (parts.length < 4 || !DEFAULT_VERSION.equalsIgnoreCase(parts[0])
                    || !(parts[1] + parts[2] + parts[3]).matches("[0-9a-fA-F]+")) {
                // The version is kept even for rejected headers, while the other fields stay null.
                this.version = parts[0];
                this.traceId = null;
                this.parentId = null;
                this.traceFlags = null;
                this.valid = false;
                LOGGER.warn("unsupported version or malformed header: {}", value);
                return;
            }else {
                version = parts[0];
            }

            // An all-zero trace or parent id makes the header invalid, but the fields below are
            // still filled in.
            if (0L == new BigInteger(parts[1], 16).longValue() || 0L == new BigInteger(parts[2], 16).longValue()) {
                this.valid = false;
            }else {
                this.valid = true;
            }
            traceId = parts[1];
            parentId = parts[2];
            traceFlags = parts[3];
        }

        public boolean isValid() {
            return valid;
        }

        public String getVersion() {
            return version;
        }

        public String getTraceId() {
            return traceId;
        }

        public String getParentId() {
            return parentId;
        }

        public short getRawTraceFlags() {
            // Parses the flags as hex, so "01" gives 1. extract calls this only after isValid has
            // passed.
            return Short.valueOf(traceFlags, 16);
        }

        public String getTraceFlags() {
            if (null == traceFlags) {
                return null;
            }
            short flag =
                    Short.valueOf(traceFlags, 16);
            // "03" yields "s1" because bit 0 is set, while "02" yields "s0".
            boolean sampled = (flag & FLAG_SAMPLED) == 1;
            if(sampled){
                return "s1";
            }else {
                return "s0";
            }
        }

        public String getTraceParent() {
            return version + "-" + traceId + "-" + parentId + "-" + traceFlags;
        }


        @Override
        public String toString() {
            return "HttpTrace{" +
                    "version='" + version + '\'' +
                    ", traceId='" + traceId + '\'' +
                    ", parentId='" + parentId + '\'' +
                    ", traceFlags='" + traceFlags + '\'' +
                    ", valid=" + valid +
                    '}';
        }
    }
}
