/*
 * A no-op Filter: every value, null included, passes through.
 */
package com.navercorp.pinpoint.bootstrap.config;

/**
 * Filters nothing out.
 */
public class SkipFilter<T> implements Filter<T> {

    @Override
    public boolean filter(T value) {
        return false;
    }
}
