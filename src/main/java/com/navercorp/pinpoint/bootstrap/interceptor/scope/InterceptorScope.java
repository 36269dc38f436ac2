package com.navercorp.pinpoint.bootstrap.interceptor.scope;

/**
 * Scope shared by cooperating interceptors; supplied by the agent.
 */
public interface InterceptorScope {

    /**
     * Cooperating interceptors share state through this invocation's attachment.
     */
    InterceptorScopeInvocation getCurrentInvocation();
}
