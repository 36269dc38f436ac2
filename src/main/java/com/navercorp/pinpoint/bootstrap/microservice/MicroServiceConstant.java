/*
 * Configuration key names for map sizes, Dubbo 2.7 metrics capacity limits, outlier
 * isolation-count minimums for Dubbo and SC, and a graceful-shutdown gateway IP.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

public interface MicroServiceConstant {

    String PROFILER_MICRO_SERVICE_MAP_SIZE = "profiler.micro.service.map.size";

    String MICROSERVICE_DUBBO27_METRICS_MAX_SIZE = "microservice.dubbo27.metrics.max.size";

    String MICROSERVICE_DUBBO27_METRICSOBJ_MAX_SIZE = "microservice.dubbo27.metricsobj.max.size";

    String MICROSERVICE_DUBBO_OUTLIER_ISOLATIONCOUNT_MIN_ONE = "microservice.dubbo.outlier.isolationCount.min.one";

    String MICROSERVICE_SC_OUTLIER_ISOLATIONCOUNT_MIN_ONE = "microservice.sc.outlier.isolationCount.min.one";

    String GRACE_FULL_SHUTDOWN_SCG_IP = "gfs.scg.ip";
}
