package com.navercorp.pinpoint.common.util;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Absolute value that never goes negative: Integer.MIN_VALUE gives 0.
     */
    public static int fastAbs(int value) {
        // Clears the sign bit, so the result always lies between 0 and Integer.MAX_VALUE.
        return value & Integer.MAX_VALUE;
    }
}
