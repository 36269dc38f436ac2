package com.navercorp.pinpoint.bootstrap.context;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random span ids. An id is never 0, never -1 (the "missing" value) and never one of the given ids.
 */
public final class SpanId {

    private SpanId() {
    }

    public static long nextSpanID(long parentSpanId) {
        // Passing the parent twice excludes it once, so the new id never equals the parent.
        return nextSpanID(parentSpanId, parentSpanId);
    }

    public static long nextSpanID(long spanId, long parentSpanId) {
        long id;
        // Retried until valid; with four excluded values out of 2^64, a retry is almost never
        // needed.
        do {
            id = ThreadLocalRandom.current().nextLong();
        } while (id == 0 || id == -1 || id == spanId || id == parentSpanId);
        return id;
    }
}
