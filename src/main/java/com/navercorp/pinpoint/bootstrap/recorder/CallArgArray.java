package com.navercorp.pinpoint.bootstrap.recorder;

/**
 * Holds the arguments of an async call, recorded as one value next to its CallApi.
 */
public class CallArgArray {
    private final Object[] args;

    public CallArgArray(Object[] args) {
        this.args = args;
    }
}
