package com.navercorp.pinpoint.bootstrap.sampler;

/**
 * Reads the sampling flag text of the propagation formats: "true"/"false" (Jaeger), "s1"/"s0"
 * (W3C), "1"/"0" (sw8, B3, EagleEyeCodec). Anything else, null included, means not sampled.
 */
public final class SamplingFlagUtils {

    private SamplingFlagUtils() {
    }

    public static boolean isSamplingFlag(String flag) {
        // Exact, case-sensitive matches: "TRUE" or " 1" count as not sampled.
        return "true".equals(flag) || "s1".equals(flag) || "1".equals(flag);
    }
}
