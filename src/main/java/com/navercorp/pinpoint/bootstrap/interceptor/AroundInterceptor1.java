/*
 * Hooks for one-argument calls; after also gets the result and throwable.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface AroundInterceptor1 extends Interceptor {

    void before(Object target, Object arg0);

    void after(Object target, Object arg0, Object result, Throwable throwable);
}
