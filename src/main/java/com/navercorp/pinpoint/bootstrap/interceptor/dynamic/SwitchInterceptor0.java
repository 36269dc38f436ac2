/*
 * Gates an AroundInterceptor0, whose hooks receive only the target and, in after, the result and
 * throwable. Each call checks isProfileEnable or isMseProfileEnable afresh and forwards when
 * either holds. When both are false, nothing reaches the delegate and a warning is logged only if
 * debug was enabled when the wrapper was built.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor0;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchInterceptor0 implements AroundInterceptor0 {
    private final AroundInterceptor0 delegate;
    private final ProfilerConfig profilerConfig;

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Fixed at construction, so enabling debug later does not turn on the skip warning.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    public SwitchInterceptor0(AroundInterceptor0 delegate, ProfilerConfig profilerConfig) {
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
    public void before(Object target) {
        // A null config or delegate cannot reach this point because the constructor throws first.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, Object result, Throwable throwable) {
        // Not tied to the outcome of before; a flag change in between can make the delegate see
        // after alone.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
