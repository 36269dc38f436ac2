package com.navercorp.pinpoint.bootstrap.interceptor.replay;

/**
 * Carries a recorded throwable, checked ones too, unchecked through replay code that declares
 * nothing; the replay interceptors unwrap it.
 */
public class ThrowThrowable extends RuntimeException {
    private final Throwable throwable;

    public ThrowThrowable(Throwable throwable) {
        // The throwable is also set as the cause, so getCause and stack traces show the recorded
        // throwable.
        super(throwable);
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
