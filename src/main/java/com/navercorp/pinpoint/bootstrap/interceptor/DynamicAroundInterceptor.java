package com.navercorp.pinpoint.bootstrap.interceptor;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.TransformationDescriptor;

/**
 * Interface for all dynamic {@link AroundInterceptor} implementations.
 * 
 */
public interface DynamicAroundInterceptor extends AroundInterceptor {
    
    /**
     * Injects the configuration information ( i.e. {@link TransformationDescriptor} used to execute the code transformation process, to the interceptor.
     */
    void setup(final TransformationDescriptor transformationDescriptor);
    
    /**
     * Returns the configuration information ( i.e. {@link TransformationDescriptor} ) injected into the interceptor.
     */
    TransformationDescriptor getTransformationDescriptor();
    
    /**
     * Returns the method information.
     */
    MethodDescriptor getMethodDescriptor();
    
    /**
     * Creates a clone of the interceptor for the given {@link TransformationDescriptor}.
     */
    DynamicAroundInterceptor clone(final TransformationDescriptor transformationDescriptor);
    
    /**
     * Chains the current interceptor to the one passed as argument.
     */
    void chain(final DynamicAroundInterceptor interceptor);
    
    /**
     * Evaluates the interceptor based on the intercepted object and args.
     * 
     * @return - true if the interceptor must be invoked, false otherwise.
     */
    boolean evaluate(final Object target, final Object[] args);
    
    /**
     * Returns true if this interceptor is active.
     */
    boolean isActive(final Object target, final Object[] args);
}
