package com.navercorp.pinpoint.bootstrap.interceptor.scope;

/**
 * Ingress interceptor that gives the stemming policies access to the request and the response.
 */
public interface IIngressStemmingInterceptor extends IStemmingInterceptor {

    /**
     * Called after the call, with its result, to echo the transaction type in a response header.
     */
    void setHeadersInResponse(Object target, Object[] args, String name, String value, Object result);

    String getHttpMethodFromRequest(Object target, Object[] args);

    String getRequestURLFromRequest(Object target, Object[] args);
}
