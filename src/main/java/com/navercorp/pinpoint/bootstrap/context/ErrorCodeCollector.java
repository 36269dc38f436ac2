/*
 * Contract to mark a response as an error and to query the error state.
 */
package com.navercorp.pinpoint.bootstrap.context;

public interface ErrorCodeCollector {
    void setErrorResponse();
    boolean isError();
}
