package com.navercorp.pinpoint.bootstrap.instrument;

/**
 * Selects the methods of an instrumented class that should be intercepted.
 */
public interface MethodFilter {
    /**
     * True keeps the method, unlike Filter, where true excludes the value.
     */
    boolean accept(InstrumentMethod method);
}
