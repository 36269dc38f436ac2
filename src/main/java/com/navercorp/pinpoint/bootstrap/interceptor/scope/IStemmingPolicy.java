package com.navercorp.pinpoint.bootstrap.interceptor.scope;

/**
 * A rule deriving the transaction type around an intercepted call; each returns true when it
 * acted.
 */
public interface IStemmingPolicy {

    /**
     * Called before the intercepted call; updateStemmingPolicy is called after it, with its
     * outcome.
     */
    boolean applyStemmingPolicy(Object target, Object[] args);

    boolean updateStemmingPolicy(Object target, Object[] args, Object result, Throwable throwable);
}
