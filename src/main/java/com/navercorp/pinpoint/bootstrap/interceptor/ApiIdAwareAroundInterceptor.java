/*
 * Before and after hooks that also receive the method's api id as a string.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface ApiIdAwareAroundInterceptor extends Interceptor {

    void before(Object target, String apiId, Object[] args);

    void after(Object target, String apiId, Object[] args, Object result, Throwable throwable);
}
