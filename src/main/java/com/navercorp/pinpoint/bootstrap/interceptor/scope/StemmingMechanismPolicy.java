package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;

/**
 * Composite used by the ingress interceptor: runs BasicStemmingPolicy, then UrlStemmerWrapperPolicy.
 * Basic computes the suggested type before the call; the wrapper writes the response header and
 * saves the type after it.
 */
public class StemmingMechanismPolicy implements IStemmingPolicy {
    private final IStemmingPolicy[] policies;

    public StemmingMechanismPolicy(IStemmingInterceptor interceptor, TraceContext traceContext) {
        // Order matters here: Basic must compute the suggested type before the wrapper writes and
        // saves it.
        this.policies = new IStemmingPolicy[]{
                new BasicStemmingPolicy(interceptor, traceContext),
                new UrlStemmerWrapperPolicy(interceptor, traceContext)};
    }

    @Override
    public boolean applyStemmingPolicy(Object target, Object[] args) {
        boolean applied = false;
        for (IStemmingPolicy policy : policies) {
            // The non-short-circuit |= makes every policy run even after one reports success; a
            // policy that throws stops the rest.
            applied |= policy.applyStemmingPolicy(target, args);
        }
        return applied;
    }

    @Override
    public boolean updateStemmingPolicy(Object target, Object[] args, Object result, Throwable throwable) {
        boolean updated = false;
        for (IStemmingPolicy policy : policies) {
            // Every policy runs here as well, and the result is true if any of them acted.
            updated |= policy.updateStemmingPolicy(target, args, result, throwable);
        }
        return updated;
    }
}
