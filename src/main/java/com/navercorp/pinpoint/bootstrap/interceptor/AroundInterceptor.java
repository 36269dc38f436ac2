/*
 * Hooks around a call, getting the target and an argument array.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface AroundInterceptor extends Interceptor {

    void before(Object target, Object[] args);

    void after(Object target, Object[] args, Object result, Throwable throwable);
}
