package com.navercorp.pinpoint.bootstrap.microservice.dynamic;

/**
 * A dynamic status change passed to status invokers; supplied by the agent.
 */
public interface DynamicStatus {
}
