/*
 * Wraps an ApiIdAwareAroundInterceptor and forwards before and after calls, api id included, only
 * while isProfileEnable or isMseProfileEnable returns true. Otherwise the call is dropped and, at
 * most, a warning naming the delegate class is logged.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.ApiIdAwareAroundInterceptor;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class SwitchApiIdAwareAroundInterceptor implements ApiIdAwareAroundInterceptor {

    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Sampled once when the instance is built, so a later change to the logger level does not
     * change whether the skip warning is written.
     */
    private final boolean debugEnabled = logger.isDebugEnabled();

    private final ApiIdAwareAroundInterceptor delegate;
    private final ProfilerConfig profilerConfig;

    public SwitchApiIdAwareAroundInterceptor(ApiIdAwareAroundInterceptor interceptor, ProfilerConfig profilerConfig) {
        this.delegate = interceptor;
        this.profilerConfig = profilerConfig;
    }

    @Override
    public void before(Object target, String apiId, Object[] args) {
        // The flags are read on every call rather than cached, so a config change takes effect at
        // the next interception.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.before(target, apiId, args);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

    @Override
    public void after(Object target, String apiId, Object[] args, Object result, Throwable throwable) {

        // Evaluated independently of before, so a config change between the two calls can deliver
        // an after without its before, or the reverse.
        if (profilerConfig.isProfileEnable() || profilerConfig.isMseProfileEnable()) {
            delegate.after(target, apiId, args, result, throwable);
        } else {
            if (debugEnabled) {
                logger.warn("profiler disabled! delegated interceptor disabled:  {}", delegate.getClass().getName());
            }
        }
    }

}
