/*
 * Writes the trace context of one outgoing request in every header format that is switched on. The
 * constructor fills a codec list from DefaultProfilerConfig in a fixed order: EagleEye, Jaeger,
 * Zipkin, W3C, SkyWalking. If none is on, it adds the first format enabled in GlobalProfilerConfig
 * in that same order, and EagleEye when none is. inject then calls every codec in list order on
 * the same RequestTrace and TraceId. Because JaegerCodec adds baggage to that TraceId, any codec
 * after it sees those extra items.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.config.GlobalProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;

import java.util.ArrayList;
import java.util.List;

public class OutcomeTraceProxy {

    private RequestTrace requestTrace;
    private boolean hasEagleEyeCodec = false;
    private boolean hasJaegerCodec = false;
    private boolean hasZipKinCodec = false;
    private boolean hasW3CTraceCodec = false;
    private boolean hasSkyWalkingCodec = false;
    private List<RequestTraceCodec> pipeline = new ArrayList<RequestTraceCodec>();

    public OutcomeTraceProxy(RequestTrace requestTrace) {
        this.requestTrace = requestTrace;
        if (DefaultProfilerConfig.isEagleEyeEnable()) {
            pipeline.add(new EagleEyeCodec());
            hasEagleEyeCodec = true;
        }
        if (DefaultProfilerConfig.isJaegerEnable()) {
            pipeline.add(new JaegerCodec());
            hasJaegerCodec = true;
        }
        if (DefaultProfilerConfig.isZipkinEnable()) {
            pipeline.add(new ZipKinCodec());
            hasZipKinCodec = true;
        }
        if (DefaultProfilerConfig.isW3cEnable()) {
            pipeline.add(W3CTraceCodec.INSTANCE);
            hasW3CTraceCodec = true;
        }
        if (DefaultProfilerConfig.isSkyWalkingEnable()) {
            pipeline.add(new SkyWalkingCodec());
            hasSkyWalkingCodec = true;
        }

        // The fallback adds at most one codec, so the list is never empty after construction.
        if (pipeline.size() == 0) {
            if (GlobalProfilerConfig.isEagleEyeEnable() && !hasEagleEyeCodec){
                pipeline.add(new EagleEyeCodec());
            } else if (GlobalProfilerConfig.isJaegerEnable() && !hasJaegerCodec) {
                pipeline.add(new JaegerCodec());
            } else if (GlobalProfilerConfig.isZipkinEnable() && !hasZipKinCodec) {
                pipeline.add(new ZipKinCodec());
            } else if (GlobalProfilerConfig.isW3cEnable() && !hasW3CTraceCodec) {
                pipeline.add(W3CTraceCodec.INSTANCE);
            } else if (GlobalProfilerConfig.isSkyWalkingEnable() && !hasSkyWalkingCodec) {
                pipeline.add(new SkyWalkingCodec());
            } else if (!hasEagleEyeCodec){
                pipeline.add(new EagleEyeCodec());
            }
        }
    }

    /**
     * Codecs write in list order, so if two of them set the same header name, the later one wins.
     */
    public void inject(TraceContext traceContext, Trace trace, TraceId nextId) {
        for (RequestTraceCodec codec : pipeline) {
            codec.inject(traceContext, requestTrace, trace, nextId);
        }
    }

}
