/*
 * Applies a positive stack-trace length from remote settings. An absent or empty key changes
 * nothing.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Map;
import java.util.Properties;

/**
 * Sets the exception stack trace length from config
 */
public class ExceptionStackLengthListener implements DiamondChangeListener {
    private PLogger logger = PLoggerFactory.getLogger(getClass());
    @Override
    public void action(Properties properties, Map<String, Object> context) {
        String stacktrace = properties.getProperty("profiler.exception.stacktrace");
        if (stacktrace != null && !stacktrace.isEmpty()) {
            try {
                // A non-numeric value such as "abc" throws here and is logged by the catch below.
                // A value of "0" or less, for example "-1", is logged and ignored.
                int stackLen = Integer.valueOf(stacktrace);
                if (stackLen > 0) {
                    DefaultProfilerConfig.setStackTraceNum(Integer.valueOf(stacktrace));
                } else {
                    logger.warn("IGNORE: exception stack length should be greater than 0, current is {}", stackLen);
                }
            } catch (Throwable e) {
                logger.warn("FAILED: set exception stack len: ", e);
            }
        }
    }
}
