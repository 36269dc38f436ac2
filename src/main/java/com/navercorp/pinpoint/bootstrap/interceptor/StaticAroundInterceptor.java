/*
 * Hooks told the intercepted class name, method name and parameter description as strings, with
 * the arguments in an array.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface StaticAroundInterceptor extends Interceptor {

    void before(Object target, String className, String methodName, String parameterDescription, Object[] args);

    void after(Object target, String className, String methodName, String parameterDescription, Object[] args, Object result, Throwable throwable);
}
