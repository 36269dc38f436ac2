/*
 * Checks that GlobalProfilerConfig.reload flattens the JSON object under the top-level profiler
 * key into dotted keys with string values, and that readString also looks at system properties
 * around those keys. The config state is static and shared, so the test restores a small document
 * in its finally block.
 */
package com.navercorp.pinpoint.bootstrap.config;

import org.junit.Test;

import static org.junit.Assert.*;

public class GlobalProfilerConfigTest {

    @Test
    public void reloadFlattensProfilerJsonAndSystemPropertiesTakePrecedence() {
        GlobalProfilerConfig.reload("{\"profiler\":{\"zipkin\":{\"enable\":true},\"a\":{\"b\":1,\"c\":\"x\"}},\"other\":{\"d\":2}}");
        try {
            assertEquals("1", GlobalProfilerConfig.readString("profiler.a.b", null));
            assertEquals("x", GlobalProfilerConfig.readString("profiler.a.c", null));
            // Keys outside the profiler object are dropped, so other.d falls back to the given
            // default.
            assertNull(GlobalProfilerConfig.readString("other.d", null));
            assertTrue(GlobalProfilerConfig.isZipkinEnable());
            assertFalse(GlobalProfilerConfig.isJaegerEnable());

            // A property with the f.g. prefix overrides the JSON value, while the g. prefix only
            // fills keys the JSON lacks: profiler.a.c stays x, and profiler.e comes back as
            // fallback.
            System.setProperty("f.g.profiler.a.b", "forced");
            System.setProperty("g.profiler.a.c", "ignored");
            System.setProperty("g.profiler.e", "fallback");
            assertEquals("forced", GlobalProfilerConfig.readString("profiler.a.b", null));
            assertEquals("x", GlobalProfilerConfig.readString("profiler.a.c", null));
            assertEquals("fallback", GlobalProfilerConfig.readString("profiler.e", null));
        } finally {
            System.clearProperty("f.g.profiler.a.b");
            System.clearProperty("g.profiler.a.c");
            System.clearProperty("g.profiler.e");
            // Resets the shared static config so later tests see zipkin disabled and none of these
            // keys.
            GlobalProfilerConfig.reload("{\"profiler\":{\"zipkin\":{\"enable\":false}}}");
        }
    }
}
