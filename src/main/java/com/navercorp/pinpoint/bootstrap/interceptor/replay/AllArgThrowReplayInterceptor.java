/*
 * Replay hook that gets the target, the return type name and all arguments, and may throw any
 * Throwable.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.replay;

/**
 * interceptor interface that extends Interceptor
 */
public interface AllArgThrowReplayInterceptor extends ReplayInterceptor {
    public Object replay(Object target, String returnType, Object[] args) throws Throwable;
}
