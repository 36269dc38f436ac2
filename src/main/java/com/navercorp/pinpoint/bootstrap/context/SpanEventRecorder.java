/*
 * Interceptors report one traced call through these setters: the method, its service type, where
 * the call went, any error and SQL parse results.
 */
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.trace.AnnotationKey;
import com.navercorp.pinpoint.common.trace.ServiceType;

/**
 * Records attributes of the current span event (one traced call); supplied by the agent.
 */
public interface SpanEventRecorder {

    void recordApi(MethodDescriptor methodDescriptor);

    void recordServiceType(ServiceType serviceType);

    void recordEndPoint(String endPoint);

    void recordDestinationId(String destinationId);

    void recordException(Throwable throwable);

    /**
     * Takes bind values as one string alongside the parse result and throwable.
     */
    void recordSqlParsingResult(ParsingResult parsingResult, String bindValue, Throwable throwable);

    void recordSqlParsingResult(ParsingResult parsingResult, Throwable throwable);

    void recordAttribute(AnnotationKey key, String value);
}
