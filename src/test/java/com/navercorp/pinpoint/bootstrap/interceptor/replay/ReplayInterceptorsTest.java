/*
 * Checks how the two replay interceptor wrappers pass on what the wrapped replay throws. The
 * throwing form rethrows a throwable raised through YitRepeater.tryThrow unchanged. The
 * non-throwing form lets such an unchecked exception out as is and wraps a checked one in a plain
 * RuntimeException. Both forms turn a plain throw into ReplayUnknownException, with the original
 * as its cause. Each case builds an interceptor around a lambda and captures the outcome through
 * thrownBy.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.replay;

import com.navercorp.pinpoint.bootstrap.repeater.YitRepeater;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;

public class ReplayInterceptorsTest {

    private final IOException checked = new IOException("recorded");
    private final IllegalArgumentException unchecked = new IllegalArgumentException("recorded");
    private final IllegalStateException bug = new IllegalStateException("bug");

    /**
     * Calls replay with a null target, a return type name and no arguments, and returns whatever
     * escapes. The AssertionError after the try means a replay that returns normally fails the
     * test instead of passing silently.
     */
    private static Throwable thrownBy(AllArgThrowReplayInterceptor interceptor) {
        try {
            interceptor.replay(null, "java.lang.String", new Object[0]);
        } catch (Throwable t) {
            return t;
        }
        throw new AssertionError("nothing thrown");
    }

    private static Throwable thrownBy(AllArgReplayInterceptor interceptor) {
        // Adapts the non-throwing interface to the throwing one by method reference, so both forms
        // share one capture path.
        return thrownBy((AllArgThrowReplayInterceptor) interceptor::replay);
    }

    @Test
    public void throwingFormRethrowsRecordedThrowableUnchanged() {
        assertSame(checked, thrownBy(new ThrowExceptionReplayInterceptor((target, returnType, args) -> {
            // Going through YitRepeater.tryThrow is what separates this case from the plain throw
            // below, which the wrapper reports as ReplayUnknownException instead.
            YitRepeater.tryThrow(checked);
            return null;
        })));
        Throwable unknown = thrownBy(new ThrowExceptionReplayInterceptor((target, returnType, args) -> {
            throw bug;
        }));
        assertSame(ReplayUnknownException.class, unknown.getClass());
        assertSame(bug, unknown.getCause());
    }

    @Test
    public void nonThrowingFormLetsOnlyUncheckedOut() {
        assertSame(unchecked, thrownBy(new NonThrowExceptionReplayInterceptor((target, returnType, args) -> {
            YitRepeater.tryThrow(unchecked);
            return null;
        })));
        Throwable wrapped = thrownBy(new NonThrowExceptionReplayInterceptor((target, returnType, args) -> {
            YitRepeater.tryThrow(checked);
            return null;
        }));
        // The exact class is checked, so a subclass of RuntimeException would fail here.
        assertSame(RuntimeException.class, wrapped.getClass());
        assertSame(checked, wrapped.getCause());
        Throwable unknown = thrownBy(new NonThrowExceptionReplayInterceptor((target, returnType, args) -> {
            throw bug;
        }));
        assertSame(ReplayUnknownException.class, unknown.getClass());
        assertSame(bug, unknown.getCause());
    }
}
