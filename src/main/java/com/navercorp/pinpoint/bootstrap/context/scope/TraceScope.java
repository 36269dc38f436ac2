package com.navercorp.pinpoint.bootstrap.context.scope;

/**
 * Named scope kept on a trace; supplied by the agent.
 */
public interface TraceScope {

    /**
     * Pair each successful tryEnter with exactly one leave.
     */
    boolean tryEnter();

    boolean leave();

    boolean isActive();
}
