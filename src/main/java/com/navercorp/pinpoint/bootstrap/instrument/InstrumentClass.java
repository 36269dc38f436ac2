package com.navercorp.pinpoint.bootstrap.instrument;

/**
 * A class being instrumented; supplied by the agent.
 */
public interface InstrumentClass {
}
