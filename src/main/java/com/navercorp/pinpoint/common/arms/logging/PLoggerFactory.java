/*
 * Wraps an SLF4J logger in a new PLogger on every call. The class overload passes the class's
 * fully qualified name, so both overloads reach the same underlying logger for one class.
 */
package com.navercorp.pinpoint.common.arms.logging;

import org.slf4j.LoggerFactory;

public final class PLoggerFactory {

    private PLoggerFactory() {
    }

    public static PLogger getLogger(String name) {
        return new PLogger(LoggerFactory.getLogger(name));
    }

    public static PLogger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }
}
