/*
 * Gates an AroundInterceptor4 that takes the target plus four arguments. Every before and after
 * reads the profiler flags again and hands all arguments through in the same order when
 * isProfileEnable or isMseProfileEnable is true. With both false the delegate is skipped entirely,
 * and a warning naming the delegate class is written only if debug was on when this wrapper was
 * made.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor4;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchInterceptor4 implements AroundInterceptor4 {
    private final AroundInterceptor4 delegate;
    private final ProfilerConfig profilerConfig;

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Frozen at construction, so the skip warning ignores later changes to the logger level.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    /**
     * Null for either argument throws NullPointerException, so the interception methods need no
     * null guards.
     */
    public SwitchInterceptor4(AroundInterceptor4 delegate, ProfilerConfig profilerConfig) {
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
    public void before(Object target, Object arg0, Object arg1, Object arg2, Object arg3) {
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, arg0, arg1, arg2, arg3);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, Object arg0, Object arg1, Object arg2, Object arg3, Object result, Throwable throwable) {

        // Decided afresh rather than remembered from before; flipping the config mid-call can
        // deliver only one half of the pair.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, arg0, arg1, arg2, arg3, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
