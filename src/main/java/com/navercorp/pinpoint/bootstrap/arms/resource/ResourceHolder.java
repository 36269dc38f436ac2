/*
 * One acquisition of a resource: the acquiring thread, its trace id and its obtain time, with a
 * volatile return time that stays zero until it is released.
 */
package com.navercorp.pinpoint.bootstrap.arms.resource;

import lombok.Data;

/**
 * Resource Holder
 */
@Data
public class ResourceHolder {
    private final Thread thread;
    private final String traceId;
    private final long obtainTimeMs;

    private volatile long returnTimeMs;

    public ResourceHolder(Thread thread, String traceId, long obtainTimeMs) {
        this.thread = thread;
        this.traceId = traceId;
        this.obtainTimeMs = obtainTimeMs;
    }
}
