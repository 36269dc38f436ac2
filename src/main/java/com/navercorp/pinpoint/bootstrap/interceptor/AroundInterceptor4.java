/*
 * Hooks for four-argument calls, arguments passed singly; after also receives the result and any
 * throwable.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface AroundInterceptor4 extends Interceptor {

    void before(Object target, Object arg0, Object arg1, Object arg2, Object arg3);

    void after(Object target, Object arg0, Object arg1, Object arg2, Object arg3, Object result, Throwable throwable);
}
