package com.navercorp.pinpoint.bootstrap.interceptor.registry;

import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.TransformationDescriptor;
import com.navercorp.pinpoint.bootstrap.interceptor.Interceptor;

import java.util.Set;

/**
 * Registry of interceptors of one type, which can be looked up by the transformation descriptor
 * they were registered for.
 */
public interface IInterceptorsRegistry<T extends Interceptor> {
    /**
     * Registers the given interceptor.
     */
    void register(T interceptor);

    /**
     * Looks up the registered interceptors matching the given transformation descriptor.
     */
    Set<T> lookup(TransformationDescriptor originalTransformationDescriptor);
}
