package com.navercorp.pinpoint.bootstrap.microservice.metadata;

/**
 * Metadata of a micro service, handed to metadata handlers; supplied by the agent.
 */
public interface MicroServiceMetaData {
}
