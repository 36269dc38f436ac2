package com.navercorp.pinpoint.bootstrap.instrument.transformer;

import com.navercorp.pinpoint.bootstrap.instrument.InstrumentContext;

/**
 * Registers transform callbacks for classes by name.
 */
public interface TransformOperations {
    /**
     * Registers callback for the one class named by className.
     */
    void transform(String className, TransformCallback callback);

    InstrumentContext getInstrumentContext();
}
