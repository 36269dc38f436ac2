package com.navercorp.pinpoint.bootstrap.microservice.outlier;

import java.util.SortedMap;

/**
 * Contract for reading a sorted metrics map and reporting metrics for one endpoint.
 */
public interface Dubbo27xMetrics {

    SortedMap getFastCompasses();

    boolean reportMetricsByEndpoint(String endPoint, long ts, String app);

}
