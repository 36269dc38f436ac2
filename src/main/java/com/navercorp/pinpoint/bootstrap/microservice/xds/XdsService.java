/*
 * Contract for getting endpoints by cluster name and for fetching endpoints from the xDS server.
 */
package com.navercorp.pinpoint.bootstrap.microservice.xds;

import java.util.List;

public interface XdsService {

    List<Endpoint> getEndpoints(String clusterName);

    void getEndpointFromXdsServer();
}
