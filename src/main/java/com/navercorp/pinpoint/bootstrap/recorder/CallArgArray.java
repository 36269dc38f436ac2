package com.navercorp.pinpoint.bootstrap.recorder;

import lombok.Getter;

/**
 * Holds the arguments of an async call, recorded as one value next to its CallApi.
 */
@Getter
public class CallArgArray {
    private final Object[] args;

    public CallArgArray(Object[] args) {
        // The array is kept as given, not copied, so later changes to it show through.
        this.args = args;
    }
}
