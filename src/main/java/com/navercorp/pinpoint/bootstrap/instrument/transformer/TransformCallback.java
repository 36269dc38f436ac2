package com.navercorp.pinpoint.bootstrap.instrument.transformer;

/**
 * Transformation applied to one class; plug-ins implement it.
 */
public interface TransformCallback {
}
