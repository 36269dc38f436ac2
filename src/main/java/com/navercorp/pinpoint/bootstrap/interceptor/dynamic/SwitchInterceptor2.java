/*
 * Gates an AroundInterceptor2 that takes the target plus two arguments. Both hooks consult the
 * ProfilerConfig each time and forward their arguments in order when isProfileEnable or
 * isMseProfileEnable is true. If both are false the delegate is bypassed, and a warning with the
 * delegate class name is logged only if debug was enabled when this wrapper was created.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor2;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchInterceptor2 implements AroundInterceptor2 {
    private final AroundInterceptor2 delegate;
    private final ProfilerConfig profilerConfig;

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Evaluated once, so the warning's on/off state stays as it was at construction.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    /**
     * Rejecting null here lets before and after use both fields directly.
     */
    public SwitchInterceptor2(AroundInterceptor2 delegate, ProfilerConfig profilerConfig) {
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
    public void before(Object target, Object arg0, Object arg1) {
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, arg0, arg1);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, Object arg0, Object arg1, Object result, Throwable throwable) {

        // The flags may differ from what before saw, so the delegate can receive after without a
        // preceding before, or the opposite.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, arg0, arg1, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
