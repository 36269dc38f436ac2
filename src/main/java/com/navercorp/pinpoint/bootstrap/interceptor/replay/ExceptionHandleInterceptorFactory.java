/*
 * Supplies Interceptor instances on demand through its single create method.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.replay;

import com.navercorp.pinpoint.bootstrap.interceptor.Interceptor;

public interface ExceptionHandleInterceptorFactory {
    Interceptor create();
}
