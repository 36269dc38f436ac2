package com.navercorp.pinpoint.common.trace;

/**
 * A key for attributes recorded on span events.
 */
public enum AnnotationKey {
    /**
     * The only constant, so valueOf with any other name throws IllegalArgumentException.
     */
    YIT_REPLAY_DATA_FROM
}
