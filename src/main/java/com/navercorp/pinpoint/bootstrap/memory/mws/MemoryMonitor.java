/*
 * Runs one memory check per invocation. Each measurement source is measured and its result
 * recorded into a MemoryWarning. That warning goes through a single shared state machine, and the
 * warning it returns is dispatched to the actor. The cgroup source is handled before the runtime
 * source on every tick, so both feed the same state machine in that order. init sends the INIT
 * reset straight to the actor, outside the state machine, and is called when the warning system
 * stops this monitor.
 */
package com.navercorp.pinpoint.bootstrap.memory.mws;

import com.navercorp.pinpoint.bootstrap.IAgentInformation;
import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.memory.measurement.IMemoryMeasurement;
import com.navercorp.pinpoint.bootstrap.memory.measurement.MemoryMeasurementCGroup;
import com.navercorp.pinpoint.bootstrap.memory.measurement.MemoryMeasurementRuntime;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;
import com.navercorp.pinpoint.bootstrap.memory.state.MemoryWarningStateMachine;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable scheduled periodically to measure the memory usage and process the resulting memory events.
 */
public class MemoryMonitor implements Runnable {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(MemoryMonitor.class.getName());

    /**
     * state machine used to compare status quo of Memory Usage
     */
    private MemoryWarningStateMachine stateMachine = new MemoryWarningStateMachine();

    /**
     * {@link MemoryUsage} measurement.
     */
    private List<IMemoryMeasurement> memoryMeasurements = new ArrayList<IMemoryMeasurement>();

    /**
     * process actions according current status
     */
    private MemoryWarningActor memoryWarningActor;

    private IMemoryWarningSystemConfig memoryWarningSystemConfig;

    public MemoryMonitor(final IMemoryWarningSystemConfig memoryWarningSystemConfig, final ProfilerConfig profilerConfig,
                         final TraceContext traceContext, final IAgentInformation agentInformation) {
        this.memoryWarningSystemConfig = memoryWarningSystemConfig;
        this.memoryWarningActor = new MemoryWarningActor(profilerConfig, traceContext, agentInformation);

        // Insertion order sets processing order on each tick: cgroup first, then runtime.
        memoryMeasurements.add(new MemoryMeasurementCGroup(memoryWarningSystemConfig));
        memoryMeasurements.add(new MemoryMeasurementRuntime(memoryWarningSystemConfig));
    }

    @Override
    public void run() {
        try {

            // An exception from any source ends the rest of this tick. The catch below keeps it
            // from escaping run, because a periodic task that throws is not run again by its
            // scheduled executor.
            for (IMemoryMeasurement memoryMeasurement : memoryMeasurements) {

                // Check the current memory status
                final MemoryUsage memoryUsage = memoryMeasurement.measure();
                // Record current memory status
                final MemoryWarning memoryWarning = memoryMeasurement.record(memoryUsage);

                // The state is logged before next is called, so the debug output shows the state
                // the new warning is compared against.
                if (memoryWarningSystemConfig.getDebug()) {
                    LOGGER.debug("-------------------------------------------------------------------------------- ");
                    LOGGER.debug("current state: " + stateMachine.getState());
                    LOGGER.debug(memoryWarning.toString());
                }
                // Process the action according status quo
                stateMachine.next(memoryWarning).processMeasure(memoryWarningActor);
            }
        } catch (final Exception e) {
            LOGGER.warn("failed to process Memory Usage event: " + getClass().getSimpleName(), e);
        }
    }

    /**
     * Dispatches INIT, whose RESET type makes the actor turn calm-down mode off and publish a
     * reset; the state machine itself is left as it is.
     */
    public void init() {
        // reset all info for each call to back to initial status
        MemoryWarning.INIT.processMeasure(memoryWarningActor);
    }
}
