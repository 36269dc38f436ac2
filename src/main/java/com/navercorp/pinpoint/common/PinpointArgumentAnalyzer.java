package com.navercorp.pinpoint.common;

/**
 * Reads agent arguments given as system properties.
 */
public final class PinpointArgumentAnalyzer {

    private PinpointArgumentAnalyzer() {
    }

    /**
     * The suffix appended to stemmed transaction types: system property "profiler.txtype.suffix", else "".
     */
    public static String getTxTypeSuffix() {
        // Read again on each call, so a later System.setProperty takes effect.
        return System.getProperty("profiler.txtype.suffix", "");
    }
}
