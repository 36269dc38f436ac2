/*
 * Gates an AroundInterceptor on the profiler config. before and after re-read isProfileEnable and
 * isMseProfileEnable on each call and forward to the delegate when either is true. When both are
 * false the call is skipped, and a warning naming the delegate class is logged only if debug
 * logging was on when this wrapper was created.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchInterceptor implements AroundInterceptor {
    private final AroundInterceptor delegate;
    private final ProfilerConfig profilerConfig;

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Captured once at construction; later logger level changes are not seen.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    public SwitchInterceptor(AroundInterceptor delegate, ProfilerConfig profilerConfig) {
        // Both arguments are rejected here so the interception methods can dereference them
        // without checks.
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
    public void before(Object target, Object[] args) {
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, args);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, Object[] args, Object result, Throwable throwable) {
        // Decided separately from before, so toggling the config mid-call can pair an after with
        // no matching before.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, args, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }
}
