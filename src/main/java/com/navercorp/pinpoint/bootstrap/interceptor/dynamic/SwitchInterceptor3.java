/*
 * Gates an AroundInterceptor3 that takes the target plus three arguments. Each before and after
 * re-reads isProfileEnable and isMseProfileEnable and forwards all arguments unchanged when either
 * is true. When both are false the delegate is not called, and a warning naming its class appears
 * only if debug logging was active when the wrapper was constructed.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor3;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchInterceptor3 implements AroundInterceptor3 {
    private final AroundInterceptor3 delegate;
    private final ProfilerConfig profilerConfig;

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Computed once at construction; a later logger reconfiguration does not affect it.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    /**
     * Both references are required, and a null one throws before any field is set.
     */
    public SwitchInterceptor3(AroundInterceptor3 delegate, ProfilerConfig profilerConfig) {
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
    public void before(Object target, Object arg0, Object arg1, Object arg2) {
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, arg0, arg1, arg2);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, Object arg0, Object arg1, Object arg2, Object result, Throwable throwable) {

        // Checked on its own, not carried over from before, so a config change between them can
        // split the pair.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, arg0, arg1, arg2, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
