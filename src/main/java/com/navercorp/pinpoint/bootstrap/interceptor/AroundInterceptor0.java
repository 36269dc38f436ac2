/*
 * Hooks for calls without arguments: target, then result and throwable.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface AroundInterceptor0 extends Interceptor {

    void before(Object target);

    void after(Object target, Object result, Throwable throwable);
}
