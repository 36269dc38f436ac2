/*
 * Wraps one request's headers and routes every trace-propagation call to a single codec picked
 * once in the constructor. Server config switches win in a fixed order: EagleEye, Jaeger, Zipkin,
 * W3C, then SkyWalking. If none is on, the codec is chosen by which known header the request
 * already carries, falling back to EagleEye. Every later method passes the same requestTrace to
 * that codec, so the format cannot change for the life of the proxy. extract also logs the raw
 * request headers at info level before decoding them.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.config.GlobalProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * RequestTrace 代理简单模式，兼容EagleEye和Jaeger、zipkin、SkyWalking、W3C
 *
 */
public class RequestTraceProxy {

    private PLogger logger = PLoggerFactory.getLogger(this.getClass());

    private RequestTrace requestTrace;
    /**
     * Every constructor branch assigns this, so it is never null once construction finishes.
     */
    private RequestTraceCodec requestTraceCodec = null;

    public RequestTraceProxy(RequestTrace requestTrace){
        this.requestTrace = requestTrace;

        //首先根据服务端配置选择对应的编解码器
        if(GlobalProfilerConfig.isEagleEyeEnable()){
            requestTraceCodec = new EagleEyeCodec();
        }else if(GlobalProfilerConfig.isJaegerEnable()){
            requestTraceCodec = new JaegerCodec();
        }else if(GlobalProfilerConfig.isZipkinEnable()){
            requestTraceCodec = new ZipKinCodec();
        }else if(GlobalProfilerConfig.isW3cEnable()){
            // W3C uses one shared instance, while the other formats get a new codec per proxy.
            requestTraceCodec = W3CTraceCodec.INSTANCE;
        }else if(GlobalProfilerConfig.isSkyWalkingEnable()){
            requestTraceCodec = new SkyWalkingCodec();
        }else {
            //是否有 EagleEye 的头信息
            if(!StringUtils.isEmpty(requestTrace.getHeader(EagleEyeCodec.TRACE_ID_NAME))){
                // Headers are probed in this order and the first non-empty one wins. A request
                // carrying both an EagleEye trace id and a traceparent gets EagleEye. One carrying
                // only an sw8 header reaches the EagleEye default, because SkyWalking is chosen
                // only by config.
                requestTraceCodec = new EagleEyeCodec();
            }else if(!StringUtils.isEmpty(requestTrace.getHeader(JaegerCodec.SPAN_CONTEXT_KEY))) {
                //是否有 Jaeger 的头信息
                requestTraceCodec = new JaegerCodec();
            }else if(!StringUtils.isEmpty(requestTrace.getHeader("X-B3-TraceId"))) {
                //是否有 Zipkin 的头信息
                requestTraceCodec = new ZipKinCodec();
            } else if (!StringUtils.isEmpty(requestTrace.getHeader(W3CTraceCodec.HEADER_NAME))) {
                //是否有 W3C HTTP-TRACE 头信息
                requestTraceCodec = W3CTraceCodec.INSTANCE;
            }else {
                //默认
                requestTraceCodec = new EagleEyeCodec();
            }
        }
    }

    public void inject(TraceContext traceContext, Trace trace, TraceId nextId) {
        requestTraceCodec.inject(traceContext, requestTrace, trace, nextId);
    }

    public TraceId extract(TraceContext traceContext) {
        // Logging runs before decoding, so the dump shows header values exactly as received.
        dumpHeaderInfo("extract");
        return requestTraceCodec.extract(traceContext, requestTrace);
    }

    public String generateTraceId(){
        return requestTraceCodec.generateTraceId();
    }

    public String getParentApplication(){
        return  requestTraceCodec.getParentApplication(requestTrace);
    }

    public String getParentRpcName(){
        return  requestTraceCodec.getParentRpcName(requestTrace);
    }

    /**
     * 获取采样标签
     */
    public String getSamplingFlag(){
        return  requestTraceCodec.getSamplingFlag(requestTrace);
    }

    /**
     * 跨系统透传参数
     */
    public void withBaggage(TraceId traceId){
        requestTraceCodec.withBaggage(requestTrace, traceId);
    }

    private void dumpHeaderInfo(String prefix){
        if(logger.isInfoEnabled()){
            // Created lazily; it stays null when the request has no non-empty header names, and
            // the log then prints null rather than an empty map.
            Map<String, String> headerMap = null;
            // Any Throwable raised while reading headers is swallowed, and whatever was collected
            // up to that point is still logged below.
            try {
                Enumeration<String> headerNames = requestTrace.getHeaderNames();
                if(headerNames != null){
                    while (headerNames.hasMoreElements()) {
                        String key = headerNames.nextElement();
                        if (!StringUtils.isEmpty(key)){
                            if(headerMap == null){
                                headerMap = new HashMap<String, String>();
                            }
                            String value = requestTrace.getHeader(key);
                            headerMap.put(key, value);
                        }
                    }
                }
            }catch (Throwable t){
                //do nothing
            }
            logger.info(prefix + "->dumpHeaderInfo：{}", headerMap);
        }
    }


}
