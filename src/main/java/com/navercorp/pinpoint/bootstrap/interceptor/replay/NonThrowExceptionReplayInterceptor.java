/*
 * Wraps another replay interceptor so that only unchecked exceptions leave replay. A
 * ThrowThrowable from the delegate is unwrapped to its carried throwable, and any other throwable
 * is first passed to InterceptorInvokerHelper.handleException.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.replay;

import com.navercorp.pinpoint.bootstrap.interceptor.InterceptorInvokerHelper;

public class NonThrowExceptionReplayInterceptor implements AllArgReplayInterceptor{
    private final AllArgReplayInterceptor delegate;

    /**
     * A null delegate is rejected here, at construction, rather than at the first replay.
     */
    public NonThrowExceptionReplayInterceptor(AllArgReplayInterceptor delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate must not be null");
        }
        this.delegate = delegate;
    }

    @Override
    public Object replay(Object target, String returnType, Object[] args) {
        try {
            return delegate.replay(target, returnType, args);
        } catch (ThrowThrowable throwThrowable) {
            // An unchecked payload is rethrown unchanged; a checked one is wrapped in a plain
            // RuntimeException to satisfy the signature.
            if (throwThrowable.getThrowable() instanceof RuntimeException) {
                throw (RuntimeException) throwThrowable.getThrowable();
            } else {
                throw new RuntimeException(throwThrowable.getThrowable());
            }
        } catch (Throwable t) {
            InterceptorInvokerHelper.handleException(t);
            // Reached only when handleException returns normally; the original throwable then goes
            // to the caller wrapped in ReplayUnknownException.
            throw new ReplayUnknownException(t);
        }
    }
}
