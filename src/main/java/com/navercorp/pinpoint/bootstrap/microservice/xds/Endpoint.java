package com.navercorp.pinpoint.bootstrap.microservice.xds;

/**
 * One endpoint of a service cluster; supplied by the agent.
 */
public interface Endpoint {
}
