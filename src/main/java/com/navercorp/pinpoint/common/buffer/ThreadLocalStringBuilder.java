/*
 * Hands each thread its own StringBuilder, emptied by reset(), so callers reuse one buffer per
 * thread without locking; defaultToString builds with a fresh builder instead.
 */
package com.navercorp.pinpoint.common.buffer;

/**
 * One reusable StringBuilder per thread.
 */
public class ThreadLocalStringBuilder {

    private final ThreadLocal<StringBuilder> local = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * Returns this thread's builder, emptied.
     */
    public StringBuilder reset() {
        StringBuilder builder = local.get();
        // setLength(0) keeps the capacity, so each thread's buffer stays as large as the longest
        // string it has built.
        builder.setLength(0);
        return builder;
    }

    public static String defaultToString(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
