package com.navercorp.pinpoint.bootstrap.instrument.transformer;

/**
 * Top level marker interface for runtime dynamic transformer.
 */
public interface DynamicTransformer {
    
}
