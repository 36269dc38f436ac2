package com.navercorp.pinpoint.bootstrap.interceptor.replay;

/**
 * interceptor interface that extends Interceptor
 */
public interface AllArgReplayInterceptor extends ReplayInterceptor {
    /**
     * Gets the target, the declared return type name and all arguments; checked exceptions cannot
     * be thrown.
     */
    public Object replay(Object target, String returnType, Object[] args);
}
