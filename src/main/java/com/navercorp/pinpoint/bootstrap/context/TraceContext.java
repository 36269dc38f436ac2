/*
 * Interceptors use this to find the trace on the current thread or to start one. newTraceObject
 * starts a trace at an entry point. continueTraceObject continues a caller's trace from a TraceId
 * built with createTraceId. newAsyncTraceObject and newBackendTraceObject start the other kinds of
 * trace. It also hands out the config, the sampler, this application's identity strings, and the
 * senders and registries the agent shares.
 */
package com.navercorp.pinpoint.bootstrap.context;

import com.huawei.apm.thrift.TDiscoveryInfo;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.metric.MetricStatContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayContext;
import com.navercorp.pinpoint.bootstrap.context.transaction.IMappingRegistry;
import com.navercorp.pinpoint.bootstrap.sampler.Sampler;
import com.navercorp.pinpoint.common.stat.MetricType;
import com.navercorp.pinpoint.common.stat.ServiceType;

/**
 * Entry point to the agent's tracing services; supplied by the agent.
 */
public interface TraceContext {

    Trace currentTraceObject();

    /**
     * Raw variant of currentTraceObject; TechBasedStemmingPolicy uses it to save the suggested
     * transaction type.
     */
    Trace currentRawTraceObject();

    Trace newTraceObject();

    Trace newTraceObject(String txType, String srcResourceId);

    Trace newAsyncTraceObject(String txType, String srcResourceId);

    Trace continueTraceObject(TraceId traceId);

    Trace newBackendTraceObject(String txType);

    void removeTraceObject();

    void continueSQLLastMile(TDiscoveryInfo discoveryInfo, ParsingResult parsingResult);

    TraceId createTraceId(String transactionId, long parentSpanId, long spanId, short flags, String txType,
                          String srcResourceId, boolean callChain, boolean suppressCallChain);

    /**
     * This createTraceId overload takes string trace and rpc ids and a sampled flag instead of a
     * transaction id.
     */
    TraceId createTraceId(String traceId, String rpcId, String arg3, String arg4, long spanId, long nextSpanId,
                          short flags, boolean sampled);

    ReplayContext getReplayContext();

    MetricStatContext getOrCreateMetricContext(String metricName, String[] tags, MetricType metricType, ServiceType serviceType);

    ProfilerConfig getProfilerConfig();

    Sampler getSampler();

    String getProjectID();

    String getMonitoringGroup();

    String getAppId();

    String getResourceId();

    String getTierWithIdentifyingPort();

    String getApplicationName();

    String getPinpointResourceId();

    IDiscoverySenderLastMile getDiscoverySenderLastMile();

    IMappingRegistry getMappingRegistry();

    IMemoryWarningSender getMemoryWarningSender();

    IDiscoverySender getDiscoverySender();
}
