/*
 * Wraps a throwing replay interceptor, rejecting a null delegate at construction. A ThrowThrowable
 * from the delegate is unwrapped and its carried throwable is thrown as is, checked or not, while
 * any other throwable is first passed to InterceptorInvokerHelper.handleException.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.replay;

import com.navercorp.pinpoint.bootstrap.interceptor.InterceptorInvokerHelper;

public class ThrowExceptionReplayInterceptor implements AllArgThrowReplayInterceptor{

    private final AllArgThrowReplayInterceptor delegate;

    public ThrowExceptionReplayInterceptor(AllArgThrowReplayInterceptor delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate must not be null");
        }
        this.delegate = delegate;
    }

    @Override
    public Object replay(Object target, String returnType, Object[] args) throws Throwable {
        try {
            return delegate.replay(target, returnType, args);
        } catch (ThrowThrowable throwThrowable) {
            // This clause sits before the catch-all, so the carried throwable escapes without
            // being wrapped.
            throw throwThrowable.getThrowable();
        } catch (Throwable t) {
            InterceptorInvokerHelper.handleException(t);
            // Only when handleException returns normally does the original throwable reach the
            // caller, wrapped in ReplayUnknownException.
            throw new ReplayUnknownException(t);
        }
    }
}
