package com.navercorp.pinpoint.bootstrap.plugin.arms.skywalking;

import java.util.UUID;

/**
 * Unique trace ids: 32 lower-case hex digits, so the id also fits the other header formats.
 */
public final class GlobalIdGenerator {

    private GlobalIdGenerator() {
    }

    public static String generate() {
        // A random UUID without its four hyphens, so 36 characters become 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
