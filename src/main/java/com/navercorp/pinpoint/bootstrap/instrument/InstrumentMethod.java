package com.navercorp.pinpoint.bootstrap.instrument;

/**
 * A method of an instrumented class; supplied by the agent.
 */
public interface InstrumentMethod {

    String getName();
}
