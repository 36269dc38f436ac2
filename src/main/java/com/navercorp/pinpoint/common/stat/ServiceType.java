package com.navercorp.pinpoint.common.stat;

/**
 * The service type a metric belongs to; the agent defines the values.
 */
public interface ServiceType {
}
