package com.navercorp.pinpoint.common.arms.logging;

import org.slf4j.Logger;

import java.util.Arrays;

/**
 * The library's one logger: formats {@code {}} placeholders (a surplus trailing Throwable is printed as the
 * exception) and writes through slf4j, below one global threshold set by {@link #setLoggerLevel(String)}.
 */
public final class PLogger {

    private static final String[] LEVELS = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};

    /**
     * Index into LEVELS; 0 (TRACE) leaves the decision to slf4j's own level. volatile so a new
     * value is seen by every thread.
     */
    private static volatile int threshold = 0;

    private final Logger logger;

    PLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Sets the global level by name (TRACE, DEBUG, INFO, WARN, ERROR); null or an unknown name is ignored.
     */
    public static void setLoggerLevel(String level) {
        // Trimmed and case-insensitive, e.g. " warn" sets 3, which suppresses TRACE, DEBUG and
        // INFO.
        int index = level == null ? -1 : Arrays.asList(LEVELS).indexOf(level.trim().toUpperCase());
        if (index >= 0) {
            threshold = index;
        }
    }

    public boolean isTraceEnabled() {
        // A message needs both the global threshold and the slf4j logger's own level to allow it.
        return threshold <= 0 && logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return threshold <= 1 && logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return threshold <= 2 && logger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return threshold <= 3 && logger.isWarnEnabled();
    }

    private boolean isErrorEnabled() {
        return threshold <= 4 && logger.isErrorEnabled();
    }

    public void debug(String format, Object... args) {
        if (isDebugEnabled()) {
            logger.debug(format, args);
        }
    }

    public void info(String format, Object... args) {
        if (isInfoEnabled()) {
            logger.info(format, args);
        }
    }

    public void warn(String format, Object... args) {
        if (isWarnEnabled()) {
            logger.warn(format, args);
        }
    }

    public void error(String format, Object... args) {
        if (isErrorEnabled()) {
            logger.error(format, args);
        }
    }

    public void beforeInterceptor(Object target, Object[] args) {
        // The Arrays.toString text is built before debug checks the level, so it is built even
        // when debug is off.
        debug("before {} args:{}", target, args == null ? null : Arrays.toString(args));
    }

    public void afterInterceptor(Object target, Object[] args, Object result, Throwable throwable) {
        debug("after {} args:{} result:{} throwable:{}", target, args == null ? null : Arrays.toString(args), result, throwable);
    }
}
