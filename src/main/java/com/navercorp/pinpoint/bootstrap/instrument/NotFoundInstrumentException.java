package com.navercorp.pinpoint.bootstrap.instrument;

/**
 * Thrown when a class to instrument cannot be found or loaded.
 */
public class NotFoundInstrumentException extends Exception {
    /**
     * A fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;
}
