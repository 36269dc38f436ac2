package com.navercorp.pinpoint.common.replay;

/**
 * Context of the replay task a call belongs to; supplied by the agent.
 */
public interface TaskContext {
}
