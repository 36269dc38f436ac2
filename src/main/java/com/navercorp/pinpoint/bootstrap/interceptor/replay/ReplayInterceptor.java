package com.navercorp.pinpoint.bootstrap.interceptor.replay;

import com.navercorp.pinpoint.bootstrap.interceptor.Interceptor;

/**
 * interceptor interface
 */
public interface ReplayInterceptor extends Interceptor {

}
