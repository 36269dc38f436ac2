/*
 * Reads host figures through the platform OperatingSystemMXBean and returns them as strings. Total
 * physical memory comes from a vendor-specific extension interface reached by reflection, and is
 * reported in whole megabytes. The processor count comes straight from the standard bean.
 * Reflective failures are logged to a stdout logger and leave the memory result at "0".
 */
package com.navercorp.pinpoint.bootstrap.util;

import com.navercorp.pinpoint.common.util.logger.CommonLogger;
import com.navercorp.pinpoint.common.util.logger.StdoutCommonLoggerFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HostInfoUtils {

    private HostInfoUtils() {

    }

    /**
     * @return total physical memory in MB, or "0" if it cannot be read
     */
    public static String getMemInfo() {
        // The vendor test picks between two extension interfaces, because the memory getter has a
        // different method name on each.
        String vendor = System.getProperty("java.vendor");
        boolean ibmVendor = vendor.contains("IBM");

        // Stays "0" when any of the four caught reflective exceptions occurs, because the
        // assignment below is never reached.
        String totalMb = "0";
        try {
            final OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
            final Class mxClass;
            final Method method;
            if (ibmVendor) {
                mxClass = Class.forName("com.ibm.lang.management.OperatingSystemMXBean");
                method = mxClass.getDeclaredMethod("getTotalPhysicalMemory");

                // Integer division truncates: 17179869184 bytes / 1024 / 1024 gives 16384, and any
                // remainder under 1 MB is dropped.
                totalMb = String.valueOf(((Long) method.invoke(operatingSystemMXBean)) / 1024 / 1024);
            } else {
                mxClass = Class.forName("com.sun.management.OperatingSystemMXBean");
                method = mxClass.getDeclaredMethod("getTotalPhysicalMemorySize");

                totalMb = String.valueOf(((Long) method.invoke(operatingSystemMXBean)) / 1024 / 1024);
            }
        } catch (ClassNotFoundException e) {
            getLogger().warn(e.getMessage());
        } catch (NoSuchMethodException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        } catch (InvocationTargetException e) {
            getLogger().warn(e.getMessage());
        }
        return totalMb;
    }

    /**
     * @return number of available processors
     */
    public static String getCpuInfo() {
        // This is the processor count the JVM sees, which can be lower than the host total.
        return Integer.toString(ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors());
    }

    /**
     * Looks the logger up on each call rather than caching it in a field.
     */
    private static CommonLogger getLogger() {
        return StdoutCommonLoggerFactory.INSTANCE.getLogger(HostInfoUtils.class.getName());
    }

}
