/*
 * Unchecked wrapper that keeps the cause and reuses its message.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.replay;

public class ReplayUnknownException extends RuntimeException{
    public ReplayUnknownException(Throwable t) {
        super(t.getMessage(),t);
    }

}
