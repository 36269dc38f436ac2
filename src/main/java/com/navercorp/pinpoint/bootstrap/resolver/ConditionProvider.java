package com.navercorp.pinpoint.bootstrap.resolver;

/**
 * Source of the conditions application type detectors check; supplied by the agent.
 */
public interface ConditionProvider {
}
