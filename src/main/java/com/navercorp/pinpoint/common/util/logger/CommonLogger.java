package com.navercorp.pinpoint.common.util.logger;

/**
 * A logger for code that runs before the main logger is set up; it writes to standard output.
 */
public final class CommonLogger {

    private final String name;

    /**
     * Package-private; get one from StdoutCommonLoggerFactory.
     */
    CommonLogger(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.out.println("[INFO] " + name + " - " + message);
    }

    /**
     * Warnings also go to standard output, not standard error.
     */
    public void warn(String message) {
        System.out.println("[WARN] " + name + " - " + message);
    }
}
