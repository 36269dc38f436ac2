/*
 * Schedules a MemoryMonitor on one daemon thread. start replaces any previous executor and
 * monitor, then runs the monitor at once and again every configured number of seconds. stop first
 * resets the current monitor's effects through its init, then shuts the executor down and waits up
 * to three seconds. Because start begins with stop, a restart also publishes a reset.
 */
package com.navercorp.pinpoint.bootstrap.memory.mws;

import com.navercorp.pinpoint.bootstrap.IAgentInformation;
import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A system that lets you check the memory usage and act on this like
 * through Collector.
 */
public class MemoryWarningSystem implements IMemoryWarningSystem {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(MemoryWarningSystem.class.getName());

    private ScheduledExecutorService executor = null;

    private IMemoryWarningSystemConfig configuration;

    private ProfilerConfig profilerConfig;

    private TraceContext traceContext;

    private IAgentInformation agentInformation;

    private MemoryMonitor memoryMonitor;

    public MemoryWarningSystem(IMemoryWarningSystemConfig configuration, ProfilerConfig profilerConfig, TraceContext traceContext, IAgentInformation agentInformation) {
        this.configuration = configuration;
        this.profilerConfig = profilerConfig;
        this.traceContext = traceContext;
        this.agentInformation = agentInformation;
    }

    /**
     * Use the {@link java.util.concurrent.ScheduledExecutorService} to
     * schedule the execution to periodically measure
     */
    @Override
    public void start() {

        // On the first start both fields are null and this only logs; on a restart the old monitor
        // sends its reset and the old executor is shut down.
        stop();

        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                final Thread thread = new Thread(r);
                // A daemon thread, so the measuring thread does not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });

        memoryMonitor = new MemoryMonitor(configuration, profilerConfig, traceContext, agentInformation);

        // An initial delay of 0 measures immediately. The period is read from configuration in
        // seconds, and a non-positive value makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        executor.scheduleAtFixedRate(memoryMonitor, 0, configuration.getSecondsBetweenMemoryMeassures(), TimeUnit.SECONDS);

        LOGGER.warn("Memory Warning System monitor started");
    }

    @Override
    public void stop() {

        // The reset runs before shutdown, turning calm-down mode off and publishing a reset. The
        // fields are not cleared afterwards, so every further stop call repeats this reset.
        if (memoryMonitor != null) {
            memoryMonitor.init();
        }

        if (executor != null) {
            executor.shutdown();
            try {
                // Waits at most 3 seconds; the result is not checked, so stop returns even if a
                // tick is still running.
                executor.awaitTermination(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }

        LOGGER.warn("Memory Warning System monitor stopped");
    }
}
