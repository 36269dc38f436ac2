/*
 * A shared instance that creates a new stdout-writing CommonLogger on every call; nothing is
 * cached.
 */
package com.navercorp.pinpoint.common.util.logger;

public final class StdoutCommonLoggerFactory {

    public static final StdoutCommonLoggerFactory INSTANCE = new StdoutCommonLoggerFactory();

    public CommonLogger getLogger(String name) {
        return new CommonLogger(name);
    }
}
