/*
 * Named handler that MetadataStore registers by getName and calls to handle metadata, stop, and go
 * online.
 */
package com.navercorp.pinpoint.bootstrap.microservice.metadata;

public interface MetadataHandler {

    String getName();

    void handle(MicroServiceMetaData metadata);

    void start();

    void stop();

    void online();
}
