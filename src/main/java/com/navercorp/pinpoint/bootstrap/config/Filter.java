package com.navercorp.pinpoint.bootstrap.config;

/**
 * Tells whether a value is filtered out.
 */
public interface Filter<T> {

    /**
     * True means the value is excluded, not that it passes.
     */
    boolean filter(T value);
}
