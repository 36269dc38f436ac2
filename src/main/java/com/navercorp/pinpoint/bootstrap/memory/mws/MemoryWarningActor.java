/*
 * Applies memory events to the agent. A warning turns the profiler's calm-down mode on, and a
 * reset turns it off unless the event's type is WARNING. Both copy the event's details into agent
 * properties and then publish them through sendDiscoveryNow. That method triggers an immediate
 * discovery send and offers the warning to the memory warning sender, skipping whichever one is
 * absent. Calls arrive through MemoryEventType.processMeasure, which catches and logs any
 * exception thrown here.
 */
package com.navercorp.pinpoint.bootstrap.memory.mws;

import com.navercorp.pinpoint.bootstrap.IAgentInformation;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.IMemoryWarningSender;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

/**
 * Default action implementation when timer has been triggered to check and be notified about memory usage
 */
public class MemoryWarningActor {

    private final ProfilerConfig profilerConfig;

    private final IMemoryWarningSender memoryWarningSender;

    private final TraceContext traceContext;

    private final IAgentInformation agentInformation;

    private static final PLogger LOGGER = PLoggerFactory.getLogger(MemoryWarningActor.class.getName());

    public MemoryWarningActor(final ProfilerConfig profilerConfig, final TraceContext traceContext, final IAgentInformation agentInformation) {
        this.profilerConfig = profilerConfig;
        // The warning sender is read once here and reused, while the discovery sender is looked up
        // from the trace context on every send.
        this.memoryWarningSender = traceContext.getMemoryWarningSender();
        this.traceContext = traceContext;
        this.agentInformation = agentInformation;
    }

    /**
     * What to do when memory warning occurs
     * @param memoryWarning
     */
    public void memoryWarning(final MemoryWarning memoryWarning) {
        // The property keys below are the same as those in resetMemoryWarning, so warnings and
        // resets are reported under the same names.
        LOGGER.warn(" memory usage break the threshold " + memoryWarning);

        // profilerConfig may be null; then only the properties and notifications are updated.
        if (profilerConfig != null) {
            profilerConfig.calmDown(true);
        }

        // Properties are set before sendDiscoveryNow, so they are already in place when the
        // discovery send is triggered.
        agentInformation.addProperty("memory.event.type", memoryWarning.getMemoryEventType().toString());
        agentInformation.addProperty("memory.event.time", String.valueOf(memoryWarning.getCreated()));
        agentInformation.addProperty("memory.usage.free", String.valueOf(memoryWarning.getMemoryUsage().getFree()));
        agentInformation.addProperty("memory.usage.used", String.valueOf(memoryWarning.getMemoryUsage().getUsed()));
        agentInformation.addProperty("memory.usage.max", String.valueOf(memoryWarning.getMemoryUsage().getMax()));
        agentInformation.addProperty("memory.usage.percentage", String.valueOf(memoryWarning.getMemoryUsage().getPercentage()));
        agentInformation.addProperty("memory.measurement.system", memoryWarning.getMemoryMeasurement());

        sendDiscoveryNow(memoryWarning);
    }

    /**
     * What to do when agent's memory usage has been reset
     * @param memoryWarning
     */
    public void resetMemoryWarning(final MemoryWarning memoryWarning) {
        LOGGER.warn(" reset the memory warning " + memoryWarning);

        // A WARNING-typed event routed here leaves calm-down mode as it is; RESET events such as
        // INIT switch it off.
        if (profilerConfig != null && !MemoryEventType.WARNING.equals(memoryWarning.getMemoryEventType())) {
            profilerConfig.calmDown(false);
        }

        agentInformation.addProperty("memory.event.type", memoryWarning.getMemoryEventType().toString());
        agentInformation.addProperty("memory.event.time", String.valueOf(memoryWarning.getCreated()));
        agentInformation.addProperty("memory.usage.free", String.valueOf(memoryWarning.getMemoryUsage().getFree()));
        agentInformation.addProperty("memory.usage.used", String.valueOf(memoryWarning.getMemoryUsage().getUsed()));
        agentInformation.addProperty("memory.usage.max", String.valueOf(memoryWarning.getMemoryUsage().getMax()));
        agentInformation.addProperty("memory.usage.percentage", String.valueOf(memoryWarning.getMemoryUsage().getPercentage()));
        agentInformation.addProperty("memory.measurement.system", memoryWarning.getMemoryMeasurement());

        sendDiscoveryNow(memoryWarning);
    }

    /**
     * Each sender is null-checked separately, so a missing discovery sender does not stop the
     * warning from being offered, and the reverse.
     */
    private void sendDiscoveryNow(final MemoryWarning memoryWarning) {
        if (traceContext.getDiscoverySender() != null) {
            traceContext.getDiscoverySender().sendNow();
        }

        if (memoryWarningSender != null) {
            memoryWarningSender.offer(memoryWarning);
        }
    }
}
