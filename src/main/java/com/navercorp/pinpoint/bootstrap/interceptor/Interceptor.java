package com.navercorp.pinpoint.bootstrap.interceptor;

/**
 * Marker for every interceptor the agent weaves into a method.
 */
public interface Interceptor {
}
