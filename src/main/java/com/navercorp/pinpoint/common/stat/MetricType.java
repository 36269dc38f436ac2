package com.navercorp.pinpoint.common.stat;

/**
 * The kind of a metric; the agent defines the values.
 */
public interface MetricType {
}
