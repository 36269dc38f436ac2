package com.navercorp.pinpoint.bootstrap.util;

import java.lang.management.ManagementFactory;

public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    /**
     * @return this JVM's process id, read from the runtime name ("pid@host"), or null if that name
     * has another form
     */
    public static Integer getPid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int index = name.indexOf('@');
        try {
            // "12345@host" gives 12345. A name without '@' is parsed whole, and so is "@host"
            // (index 0), which then fails to null.
            return Integer.valueOf(index > 0 ? name.substring(0, index) : name);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
