package com.navercorp.pinpoint.common.replay;

/**
 * Listener for replay commands, registered with a replay context; supplied by the agent.
 */
public interface CommandListener {
}
