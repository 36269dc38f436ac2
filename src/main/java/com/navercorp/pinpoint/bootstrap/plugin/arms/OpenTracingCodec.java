/*
 * Builds hex trace ids from two random 64-bit values taken through
 * Java6CompatibleThreadLocalRandom, looping so that neither value is zero.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

public class OpenTracingCodec {

    protected String getTraceId() {
        long traceIdLow = uniqueId();
        long traceIdHigh = uniqueId();

        if (traceIdHigh == 0) {
            return Long.toHexString(traceIdLow);
        }

        String hexStringHigh = Long.toHexString(traceIdHigh);
        String hexStringLow = Long.toHexString(traceIdLow);

        // The low half is left-padded with zeros to 16 digits, while the high half is not padded.
        // Example: low 0xabc becomes "0000000000000abc", so the whole id is 17 to 32 characters
        // long.
        if (hexStringLow.length() < 16) {
            return hexStringHigh + "0000000000000000".substring(hexStringLow.length()) + hexStringLow;
        } else {
            return hexStringHigh + hexStringLow;
        }
    }

    // 必须非空了
    private long uniqueId() {
        long val = 0;
        // Redraws until the value is non-zero, so callers never see 0.
        while (val == 0) {
            val = Java6CompatibleThreadLocalRandom.current().nextLong();
        }
        return val;
    }
}
