/*
 * Gates an AroundInterceptor1 that takes the target plus one argument. On each before and after
 * the profiler flags are read again, and the call passes through unchanged when isProfileEnable or
 * isMseProfileEnable is true. With both false the delegate is never invoked; a warning naming its
 * class is logged only when debug was on at construction.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor1;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchInterceptor1 implements AroundInterceptor1 {
    private final AroundInterceptor1 delegate;
    private final ProfilerConfig profilerConfig;

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Read once here; the logger's level is not rechecked per call.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    /**
     * Null for either argument throws NullPointerException, keeping the unguarded field use below
     * valid.
     */
    public SwitchInterceptor1(AroundInterceptor1 delegate, ProfilerConfig profilerConfig) {
        if (delegate == null) {
            throw new NullPointerException("delegate must not be null");
        }
        if (profilerConfig == null) {
            throw new NullPointerException("profilerConfig must not be null");
        }
        this.profilerConfig = profilerConfig;
        this.delegate = delegate;
    }


    @Override
    public void before(Object target, Object arg0) {
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, arg0);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, Object arg0, Object result, Throwable throwable) {
        // Chosen independently of before, so a mid-invocation config change may leave before and
        // after unpaired.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, arg0, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
