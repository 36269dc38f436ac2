/*
 * Writes and reads trace context as Jaeger-style headers. On the outgoing side, inject puts one
 * colon-separated "uber-trace-id" header on the request plus one "uberctx-" header per baggage
 * item, after first adding application name, RPC name and RPC id to the baggage. On the incoming
 * side, extract parses that header back into a TraceId, derives a child span id, and collects
 * baggage from both "uberctx-" headers and the comma-separated "jaeger-baggage" header. The
 * parent-application, parent-RPC-name and RPC-id getters read the same "uberctx-" headers that
 * inject writes, so the two sides agree on key names.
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

import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class JaegerCodec extends OpenTracingCodec implements RequestTraceCodec {
    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Read once when the codec is built, so a log level change later does not affect this
     * instance.
     */
    private final boolean isDebug = logger.isDebugEnabled();
    public static final String BAGGAGE_HEADER_KEY = "jaeger-baggage";
    public static final String SPAN_CONTEXT_KEY = "uber-trace-id";

    private static final String BAGGAGE_KEY_PREFIX = "uberctx-";

    /**
     * Lowest bit of the flags field marks the trace as sampled.
     */
    protected static final byte flagSampled = 1;

    private String prefixedKey(String key, String prefix) {
        return prefix + key;
    }

    /**
     * Keeps the low 8 bits of the id's flags and sets the sampled bit when the trace is really
     * sampled. Example: flags 0 and sampled gives "1". Span and parent span ids come from the
     * current trace, not from nextId, and are written in hex without padding.
     */
    private String contextAsString(TraceId nextId, Trace trace) {
        int intFlag = nextId.getFlags() & 0xff;
        if (trace.canRealSampled()) {
            intFlag |= flagSampled;
        }

        return nextId.getEagleEyeTraceId() + ":" + Long.toHexString(trace.getTraceId().getSpanId()) + ":" + Long.toHexString(trace.getTraceId().getParentSpanId()) + ":" + Integer.toHexString(intFlag);
    }

    /**
     * Adds up to three items to nextId's baggage, each only when non-empty and each passed through
     * EagleEyeCodec.safeInject. The RPC name uses the convergence name when it is non-null,
     * otherwise the raw name.
     */
    private void withArmsBaggage(TraceContext traceContext, Trace trace, TraceId nextId) {
        if (!StringUtils.isEmpty(traceContext.getApplicationName())) {
            nextId.putBaggageItem(Header.PARENT_APPLICATION_NAME.toString(), EagleEyeCodec.safeInject(traceContext.getApplicationName()));
        }
        if (!StringUtils.isEmpty(trace.getRpcName())) {
            nextId.putBaggageItem(Header.PARENT_RPC_NAME.toString(), EagleEyeCodec.safeInject(trace.getConvergenceRpcName() == null ? trace.getRpcName() : trace.getConvergenceRpcName()));
        }
        if (!StringUtils.isEmpty(nextId.getEagleEyeRpcId())) {
            nextId.putBaggageItem(Header.EAGLEEYE_RPC_ID.toString(), EagleEyeCodec.safeInject(nextId.getEagleEyeRpcId()));
        }
    }

    @Override
    public void inject(TraceContext traceContext, RequestTrace requestTrace, Trace trace, TraceId nextId) {
        // 设置 TraceContext
        requestTrace.setHeader(SPAN_CONTEXT_KEY, contextAsString(nextId, trace));
        // Runs before the baggage loop so the items it adds to nextId are written as headers too;
        // nextId is changed in place and keeps these items for any later caller.
        withArmsBaggage(traceContext, trace, nextId);
        if (nextId.baggageItems() != null && nextId.baggageItems().size() > 0) {
            for (Map.Entry<String, String> entry : nextId.baggageItems().entrySet()) {
                // Entries with an empty value are skipped, so they never reach the request.
                if (!StringUtils.isEmpty(entry.getValue())) {
                    requestTrace.setHeader(prefixedKey(entry.getKey(), BAGGAGE_KEY_PREFIX), entry.getValue());
                }
            }
        }
    }

    private String unprefixedKey(String key, String prefix) {
        return key.substring(prefix.length());
    }

    @Override
    public TraceId extract(TraceContext traceContext, RequestTrace requestTrace) {
        String context = requestTrace.getHeader(SPAN_CONTEXT_KEY);
        if (!StringUtils.isEmpty(context)) {
            try {
                // Only the decoded text is parsed; if decoding throws, the raw header is parsed as
                // is.
                context = URLDecoder.decode(context, "UTF-8");
            } catch (Exception e) {
                // if decoding fails we continue to handle undecoded context
            }
            // trace-id:spanId:parentSpanId:flags //28a8748df021:5a52a2eef2a7d1e4:5a52a2eef2d351a5:1
            String[] parts = context.split(":");
            // Exactly four fields are required; any other count means no context is taken from
            // this header.
            if (parts.length != 4) {
                return null;
            }

            String traceId = parts[0];
            // BigInteger accepts any length of hex and longValue keeps the low 64 bits, so a
            // 16-digit id with the top bit set becomes a negative long. A field that is not hex
            // makes BigInteger throw NumberFormatException, which is not caught here.
            long parentSpanID = new BigInteger(parts[2], 16).longValue();
            long spanID = new BigInteger(parts[1], 16).longValue();
            // byteValue keeps only the low 8 bits of the flags field. Example: "1" gives 1, "101"
            // gives 1.
            short flags = (short) new BigInteger(parts[3], 16).byteValue();
            // When the hex form is shorter than 16 digits, the top nibble is zero, so OR-ing in
            // bit 60 always yields exactly 16 digits. Example: 0x1a2b becomes 0x1000000000001a2b.
            long nextSpanID = SpanId.nextSpanID(spanID, parentSpanID);
            // 注意补0
            if (Long.toHexString(nextSpanID).length() < 16) {
                // Setting bit 60 gives 16 hex digits and keeps the other bits of the id.
                nextSpanID |= 1L << 60;
            }
            // The RPC id comes from the "uberctx-" baggage header that inject writes; a missing
            // one falls back to "0".
            String rpcId = getRpcId(requestTrace);
            if (StringUtils.isEmpty(rpcId)) {
                rpcId = "0";
            }

            // The received span id and the derived child span id are both handed on, and the
            // sampling decision comes from getSamplingFlag on the same header.
            TraceId id = traceContext.createTraceId(traceId, rpcId, "", "", spanID, nextSpanID, flags, SamplingFlagUtils.isSamplingFlag(getSamplingFlag(requestTrace)));

            Enumeration headerNames = requestTrace.getHeaderNames();
            // Created only when a baggage header is found, so a request without baggage leaves the
            // id untouched.
            Map<String, String> baggage = null;
            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String key = (String) headerNames.nextElement();
                    if (!StringUtils.isEmpty(key) && key.startsWith(BAGGAGE_KEY_PREFIX)) {
                        if (baggage == null) {
                            baggage = new HashMap<String, String>();
                        }
                        String value = requestTrace.getHeader(key);
                        // The prefix is stripped from the name, so "uberctx-foo" is stored as key
                        // "foo". A later header with the same key overwrites an earlier one.
                        baggage.put(unprefixedKey(key, BAGGAGE_KEY_PREFIX), value);
                    } else if (!StringUtils.isEmpty(key) && key.equals(BAGGAGE_HEADER_KEY)) {
                        String header = requestTrace.getHeader(key);
                        if (!StringUtils.isEmpty(header)) {
                            // Splits on commas with surrounding spaces and then on '=' the same
                            // way. Example: "a=1, b = 2" gives {a=1, b=2}. A token like "c" or
                            // "d=e=f" does not split into exactly two parts, so it is logged and
                            // dropped.
                            String[] tokens = header.split("\\s*,\\s*");
                            for (String token : tokens) {
                                String[] keyValue = token.split("\\s*=\\s*");
                                if (keyValue.length == 2) { // key=value
                                    if (baggage == null) {
                                        baggage = new HashMap<String, String>();
                                    }
                                    baggage.put(keyValue[0], keyValue[1]);
                                } else {
                                    logger.debug("malformed token in {} header: {}", BAGGAGE_HEADER_KEY, token);
                                }
                            }
                        }
                    }
                }
            }
            if (baggage != null && baggage.size() > 0) {
                // 设置
                id.withBaggage(baggage);
            }

            if (isDebug) {
                logger.debug("TraceID exist. continue trace. {}", id);
            }
            return id;
        } else {
            return null;
        }
    }

    @Override
    public String getSamplingFlag(RequestTrace requestTrace) {
        String context = requestTrace.getHeader(SPAN_CONTEXT_KEY);
        if (!StringUtils.isEmpty(context)) {
            // trace-id:spanId:parentSpanId:flags //28a8748df021:5a52a2eef2a7d1e4:5a52a2eef2d351a5:1
            String[] parts = context.split(":");
            if (parts.length != 4) {
                return null;
            }

            short flags = (short) new BigInteger(parts[3], 16).byteValue();
            return String.valueOf((flags & 0x1) == 1);
        } else {
            return "0";
        }
    }

    @Override
    public String getParentApplication(RequestTrace requestTrace) {
        // Reads the header that inject emits for the PARENT_APPLICATION_NAME baggage item.
        return requestTrace.getHeader(prefixedKey(Header.PARENT_APPLICATION_NAME.toString(), BAGGAGE_KEY_PREFIX));
    }

    @Override
    public String getParentRpcName(RequestTrace requestTrace) {
        return requestTrace.getHeader(prefixedKey(Header.PARENT_RPC_NAME.toString(), BAGGAGE_KEY_PREFIX));
    }

    @Override
    public String getRpcId(RequestTrace requestTrace) {
        return requestTrace.getHeader(prefixedKey(Header.EAGLEEYE_RPC_ID.toString(), BAGGAGE_KEY_PREFIX));
    }

    @Override
    public void withBaggage(RequestTrace requestTrace, TraceId traceId) {
    }

    @Override
    public String generateTraceId() {
        return getTraceId();
    }
}
