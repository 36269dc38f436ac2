package com.navercorp.pinpoint.bootstrap.interceptor.scope;

/**
 * The current invocation of an {@link InterceptorScope}, carrying one attachment.
 */
public interface InterceptorScopeInvocation {

    /**
     * Replaces any earlier attachment, because only one is held.
     */
    void setAttachment(Object attachment);

    Object getAttachment();

    void removeAttachment();
}
