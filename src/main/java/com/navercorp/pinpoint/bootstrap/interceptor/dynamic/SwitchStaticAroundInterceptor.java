/*
 * Wraps a StaticAroundInterceptor, whose hooks receive the class name, method name and parameter
 * description alongside the target and argument array. Each call re-reads isProfileEnable and
 * isMseProfileEnable and forwards everything unchanged when either is true. When both are false
 * the delegate is skipped, and a warning naming its class is logged only if debug was enabled when
 * the wrapper was built.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.StaticAroundInterceptor;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchStaticAroundInterceptor implements StaticAroundInterceptor {

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Sampled once when the instance is created, not on each call.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    private final StaticAroundInterceptor delegate;
    private final ProfilerConfig profilerConfig;

    public SwitchStaticAroundInterceptor(StaticAroundInterceptor interceptor, ProfilerConfig profilerConfig) {
        this.delegate = interceptor;
        this.profilerConfig = profilerConfig;
    }

    @Override
    public void before(Object target, String className, String methodName, String parameterDescription, Object[] args) {
        // The config is read per call, so enabling profiling takes effect at the next intercepted
        // invocation.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, className, methodName, parameterDescription, args);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, String className, String methodName, String parameterDescription, Object[] args, Object result, Throwable throwable) {

        // Evaluated separately from before, so a config change in between can give the delegate an
        // after with no matching before.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, className, methodName, parameterDescription, args, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
