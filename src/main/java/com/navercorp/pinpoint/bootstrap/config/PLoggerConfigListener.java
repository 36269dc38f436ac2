/*
 * Keeps the profiler logger level in step with configuration by listening for configuration
 * changes.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;

/**
 * Enables a listener feature around plogger configuration changes.
 * 
 */
public class PLoggerConfigListener implements IConfigChangeListener {

    /**
     * Must be called for the listener to receive change events; construction alone does not
     * register it.
     */
    public void init() {
        ProfilerConfig.CHANGES_HADNLER.register4Change(this);
    }

    @Override
    public void onConfigChange(IConfig config) {
        // An unset "profiler.plog.level" resets the level to WARN on every change.
        PLogger.setLoggerLevel(config.readString("profiler.plog.level", "WARN"));
    }
}
