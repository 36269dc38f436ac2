package com.navercorp.pinpoint.bootstrap.interceptor.scope;

/**
 * Marker for interceptors whose stemming policies derive the transaction type.
 */
public interface IStemmingInterceptor {
}
