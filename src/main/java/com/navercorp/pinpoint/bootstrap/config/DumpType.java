package com.navercorp.pinpoint.bootstrap.config;

/**
 * How much to dump, read by {@link IConfig#readDumpType(String, DumpType)}.
 */
public enum DumpType {
    /**
     * This is the sole constant, and valueOf accepts only the exact name FULL.
     */
    FULL
}
