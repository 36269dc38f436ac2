/*
 * Checks that HostInfoUtils reports total physical memory in whole mebibytes and the processor
 * count as decimal strings, against the JVM's own readings.
 */
package com.navercorp.pinpoint.bootstrap.util;

import org.junit.Test;

import java.lang.management.ManagementFactory;

import static org.junit.Assert.assertEquals;

public class HostInfoUtilsTest {

    @Test
    public void readsThisMachinesMemoryAndCpuCount() {
        // The cast needs a JVM whose OS bean implements the com.sun.management interface.
        long totalBytes = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
        // Integer division truncates; for example, 17179869184 bytes gives "16384".
        assertEquals(String.valueOf(totalBytes / 1024 / 1024), HostInfoUtils.getMemInfo());
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), HostInfoUtils.getCpuInfo());
    }
}
