/*
 * Encodes and decodes trace context in the SkyWalking sw8 form: an eight-field dash-joined header
 * plus an sw8-correlation header of Base64 key:value pairs. Both header names get the namespace
 * prefix when one is configured. inject first adds the parent application, parent RPC name and rpc
 * id to nextId's baggage, then writes both headers. extract reads them back and takes the rpc id
 * from the correlation baggage. Each getter re-parses the header on every call and returns a
 * fallback when the header is missing or does not split into eight fields.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.SpanId;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.plugin.arms.skywalking.Base64;
import com.navercorp.pinpoint.bootstrap.plugin.arms.skywalking.GlobalIdGenerator;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SkyWalkingCodec implements RequestTraceCodec {

    private PLogger logger = PLoggerFactory.getLogger(this.getClass());

    public static final String SW8_HEADER_KEY = "sw8";

    public static final String SW8_CORRELATION_HEADER_KEY = "sw8-correlation";

    /**
     * Captured once per codec instance, so a log level change after construction is not seen by
     * extract.
     */
    private final boolean isDebug = logger.isDebugEnabled();

    /**
     * Read once when the class loads; later changes to the constant's source are not picked up.
     */
    private static String NAMESPACE = ArmsApmConstants.namespace;

    /**
     * With namespace "ns", "sw8" becomes "ns-sw8"; with an empty namespace the bare key is used.
     */
    private String prefixedKey(String key) {
        return
            StringUtils.isEmpty(NAMESPACE) ? key : (NAMESPACE + "-" + key);
    }

    @Override
    public void inject(TraceContext traceContext, RequestTrace requestTrace, Trace trace, TraceId nextId) {
        // 第一步准备Baggage
        withArmsBaggage(traceContext, trace, nextId);

        // Fields in order: sampled flag, trace id, empty segment id, span id, app name, empty
        // instance, RPC name as entry operation, empty peer. The span id is written unsigned so a
        // negative long such as -1 becomes "18446744073709551615" and round-trips through
        // parseUnsignedLong in extract. withArmsBaggage must run before this so its items reach
        // the correlation header below.
        String sw8CarrierItem = StringUtils.join('-', new String[] {
                trace.canRealSampled() ? "1" : "0",
                Base64.encode(nextId.getEagleEyeTraceId()),
                Base64.encode(""), // SegmentID
                Long.toUnsignedString(trace.getTraceId().getSpanId()), // 当前的spanId
                Base64.encode(ArmsApmConstants.appName),
                Base64.encode(""), // 客户端一般可以不设置
                Base64.encode(trace.getRpcName()), // Entry operation name
                Base64.encode("") // Exit peer
        });

        requestTrace.setHeader(prefixedKey(SW8_HEADER_KEY), sw8CarrierItem);

        // 处理baggage数据
        Map<String, String> baggage = nextId.baggageItems();
        // This also holds the items withArmsBaggage just added, so the correlation header is
        // written whenever any of them was set.
        if (null != baggage && baggage.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : baggage.entrySet()) {
                // Each pair becomes Base64 key, colon, Base64 value, then a comma. Two entries
                // give "k1:v1,k2:v2,", and the trailing comma is removed just below.
                sb.append(Base64.encode(entry.getKey()) + ":" + Base64.encode(entry.getValue())).append(",");
            }
            String userData = sb.toString();
            if (!StringUtils.isEmpty(userData)) {
                if (userData.endsWith(",")) {
                    // 移除掉最后的分隔符
                    userData = userData.substring(0, userData.length() - 1);
                }
            }
            // 只有存在时候才设置
            requestTrace.setHeader(prefixedKey(SW8_CORRELATION_HEADER_KEY), userData);
        }
    }

    /**
     * Each value passes through EagleEyeCodec.safeInject, and an item is added only when its
     * source is non-empty. For the parent RPC name, the convergence name is preferred when it is
     * non-null.
     */
    private void withArmsBaggage(TraceContext traceContext, Trace trace, TraceId nextId) {
        // 父App名称
        if (!StringUtils.isEmpty(traceContext.getApplicationName())) {
            nextId.putBaggageItem(Header.PARENT_APPLICATION_NAME.toString(),
                    EagleEyeCodec.safeInject(
                            traceContext.getApplicationName()));
        }
        // 父接口
        if(!StringUtils.isEmpty(trace.getRpcName())) {
            nextId.putBaggageItem(Header.PARENT_RPC_NAME.toString(),
                    EagleEyeCodec.safeInject(
                            trace.getConvergenceRpcName() == null ? trace.getRpcName() : trace.getConvergenceRpcName()));
        }
        // rpcId
        if (!StringUtils.isEmpty(nextId.getEagleEyeRpcId())) {
            nextId.putBaggageItem(Header.EAGLEEYE_RPC_ID.toString(),
                    EagleEyeCodec.safeInject(nextId.getEagleEyeRpcId()));
        }
    }

    @Override
    public TraceId extract(TraceContext traceContext, RequestTrace requestTrace) {
        String context = requestTrace.getHeader(prefixedKey(SW8_HEADER_KEY));
        if (StringUtils.isNotEmpty(context)) {
            // The limit of 8 keeps any further dashes inside the last field. A header with fewer
            // than eight fields yields null, the same as having no header.
            String[] parts = context.split("-", 8);
            if (parts.length == 8) {
                String sampled = parts[0];
                String traceId = Base64.decode2UTFString(parts[1]);
                long spanID;
                try {
                    // An unparsable span id makes extract return null, as if no sw8 header were
                    // present.
                    spanID = Long.parseUnsignedLong(parts[3]);
                } catch (NumberFormatException e) {
                    return null;
                }
                long nextSpanID = SpanId.nextSpanID(spanID, 0L);

                // rpcId获取
                String rpcId = getRpcId(requestTrace);
                if (StringUtils.isEmpty(rpcId)) {
                    // When the correlation header carries no rpc id, the trace continues with "0".
                    rpcId = "0";
                }
                // The decoded field 1 becomes the trace id and the received span id becomes the
                // parent. Sampling is on only when field 0 is exactly "1".
                TraceId id = traceContext.createTraceId(traceId, rpcId, "", "", spanID, nextSpanID, (short) 0, "1".equals(sampled));
                // 分析用户数据
                Map<String, String> baggage = getBaggage(requestTrace);
                if (null != baggage && baggage.size() > 0) {
                    id.withBaggage(baggage);
                }

                if (isDebug) {
                    logger.debug("TraceID exist. continue trace. {}", id);
                }

                return id;
            }
        }
        return null;
    }

    private Map<String, String> getBaggage(RequestTrace requestTrace) {
        Map<String, String> baggage = null;

        String correlation = requestTrace.getHeader(prefixedKey(SW8_CORRELATION_HEADER_KEY));
        if (StringUtils.isNotEmpty(correlation)) {
            for (String perData : correlation.split(",")) {
                // A pair without exactly one colon is skipped. The method returns null when the
                // header is absent or no pair is well formed.
                String[] kv = perData.split(":");
                if (kv.length == 2) {

                    if (null == baggage) {
                        baggage = new HashMap<String, String>();
                    }
                    baggage.put(Base64.decode2UTFString(kv[0]), Base64.decode2UTFString(kv[1]));
                }
            }
        }

        return baggage;
    }

    @Override
    public String getSamplingFlag(RequestTrace requestTrace) {
        String context = requestTrace.getHeader(prefixedKey(SW8_HEADER_KEY));
        if (StringUtils.isNotEmpty(context)) {
            String[] parts = context.split("-", 8);
            if (parts.length == 8) {
                return parts[0];
            }
        }
        // A missing or malformed sw8 header reports "0", meaning not sampled.
        return "0";
    }

    @Override
    public String getParentApplication(RequestTrace requestTrace) {
        String context = requestTrace.getHeader(prefixedKey(SW8_HEADER_KEY));
        if (StringUtils.isNotEmpty(context)) {
            String[] parts = context.split("-", 8);
            if (parts.length == 8) {
                // Field 4 is where inject writes the application name.
                return Base64.decode2UTFString(parts[4]);
            }
        }
        return "";
    }

    @Override
    public String getParentRpcName(RequestTrace requestTrace) {
        String context = requestTrace.getHeader(prefixedKey(SW8_HEADER_KEY));
        if (StringUtils.isNotEmpty(context)) {
            String[] parts = context.split("-", 8);
            if (parts.length == 8) {
                // Field 6 is where inject writes the RPC name as the entry operation.
                return Base64.decode2UTFString(parts[6]);
            }
        }
        return "";
    }

    @Override
    public String getRpcId(RequestTrace requestTrace) {
        Map<String, String> baggage = getBaggage(requestTrace);
        if (null != baggage && baggage.size() > 0) {
            // This may still be null when the baggage exists but lacks the rpc id key; extract
            // turns that into "0".
            return baggage.get(Header.EAGLEEYE_RPC_ID.toString());
        }

        return "";
    }

    @Override
    public void withBaggage(RequestTrace requestTrace, TraceId traceId) {
        // empty
    }

    @Override
    public String generateTraceId() {
        return GlobalIdGenerator.generate();
    }
}
