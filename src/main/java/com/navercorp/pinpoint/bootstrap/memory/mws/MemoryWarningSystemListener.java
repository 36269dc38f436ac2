/*
 * Keeps one listener for the whole process that builds, restarts or drops the memory warning
 * system according to configuration. The constructor applies the initial configuration and then
 * registers with the config change handler. After that, each change rebuilds the system through
 * init.
 */
package com.navercorp.pinpoint.bootstrap.memory.mws;

import com.navercorp.pinpoint.bootstrap.IAgentInformation;
import com.navercorp.pinpoint.bootstrap.config.DefaultMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

/**
 * Open only one instance to handle the Memory Warning events
 */
public class MemoryWarningSystemListener implements DefaultMemoryWarningSystemConfig.IMemoryWarningListener {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(MemoryWarningSystemListener.class.getName());

    private MemoryWarningSystem mws = null;

    private final ProfilerConfig profilerConfig;

    private final TraceContext traceContext;

    private final IAgentInformation agentInformation;

    private static MemoryWarningSystemListener instance;

    public static MemoryWarningSystemListener getInstance(final IMemoryWarningSystemConfig mwsConfiguration, final ProfilerConfig profilerConfig, final TraceContext traceContext, final IAgentInformation agentInformation) {
        // Only the first call's arguments are used; later calls return the existing instance
        // unchanged.
        if (instance == null) {
            instance = new MemoryWarningSystemListener(mwsConfiguration, profilerConfig, traceContext, agentInformation);
        }
        return instance;
    }

    private MemoryWarningSystemListener(final IMemoryWarningSystemConfig mwsConfiguration, final ProfilerConfig profilerConfig, final TraceContext traceContext, final IAgentInformation agentInformation) {
        this.profilerConfig = profilerConfig;
        this.traceContext = traceContext;
        this.agentInformation = agentInformation;

        // init runs before registration, so the first system already exists before change
        // notifications are wired.
        this.init(mwsConfiguration);

        DefaultMemoryWarningSystemConfig.CHANGES_HADNLER.register4Change(this);
    }

    private void init(final IMemoryWarningSystemConfig mwsConfiguration) {
        // Any previous system is stopped first, which resets calm-down mode and shuts its executor
        // down before a replacement is created.
        if (mws != null) {
            mws.stop();
        }

        if (mwsConfiguration.isEnable()) {
            mws = new MemoryWarningSystem(mwsConfiguration, profilerConfig, traceContext, agentInformation);
            mws.start();
        } else {
            // When disabled, the old system stays referenced but stopped; a later init stops it
            // again and repeats its reset.
            LOGGER.warn("Memory Warning has been disabled!");
        }
    }

    @Override
    public void onConfigChange(final IMemoryWarningSystemConfig config) {
        this.init(config);
    }
}
