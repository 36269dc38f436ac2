package com.navercorp.pinpoint.bootstrap.config;

import java.util.Properties;

/**
 * The profiler configuration as the agent, its interceptors and the memory warning system see it.
 */
public interface ProfilerConfig extends IConfig {

    /**
     * The handler the config file watcher notifies; {@link PLoggerConfigListener} registers with it.
     */
    IChangeHandler CHANGES_HADNLER = new ChangesHandler();

    /**
     * DefaultProfilerConfig hands out its backing Properties object, not a copy.
     */
    Properties getProperties();

    /**
     * In DefaultProfilerConfig this is profiler.enable, true when unset.
     */
    boolean isProfileEnable();

    boolean isMseProfileEnable();

    /**
     * Sets the shared calm-down mode, in which a watch started with stopDetectingInCalmMode notifies no listeners.
     */
    void calmDown(boolean calmDown);
}
