package com.navercorp.pinpoint.common.replay;

/**
 * Report of a finished replay task; supplied by the agent.
 */
public interface ReplayTaskReport {
}
