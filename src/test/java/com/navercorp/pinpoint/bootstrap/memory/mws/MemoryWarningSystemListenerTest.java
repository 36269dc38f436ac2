/*
 * Tests the memory warning system end to end. Each setting change is applied as a config reload,
 * and then the shared listener is looked up with the new config. The tests watch the mocked
 * senders and agent information for warning and reset effects. Because the listener and its fakes
 * are shared, disable runs before and after every test to switch the system off and clear recorded
 * calls. The last test bypasses the listener and steps MemoryUsageRecorder,
 * MemoryWarningStateMachine and MemoryWarningActor by hand over a fixed series of usage samples.
 */
package com.navercorp.pinpoint.bootstrap.memory.mws;

import com.navercorp.pinpoint.bootstrap.IAgentInformation;
import com.navercorp.pinpoint.bootstrap.config.DefaultMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.IDiscoverySender;
import com.navercorp.pinpoint.bootstrap.context.IMemoryWarningSender;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.memory.measurement.MemoryUsageRecorder;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;
import com.navercorp.pinpoint.bootstrap.memory.state.MemoryWarningStateMachine;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.*;

public class MemoryWarningSystemListenerTest {

    // The listener is a process-wide singleton, so every test shares these fakes and this config.
    private static final ProfilerConfig profilerConfig = spy(new DefaultProfilerConfig(new Properties()));
    private static final TraceContext traceContext = mock(TraceContext.class);
    private static final IAgentInformation agentInformation = mock(IAgentInformation.class);
    private static final IDiscoverySender discoverySender = mock(IDiscoverySender.class);
    private static final IMemoryWarningSender warningSender = mock(IMemoryWarningSender.class);

    static {
        // The senders are reached through the trace context, so these stubs route the listener's
        // sends to the shared mocks.
        when(traceContext.getDiscoverySender()).thenReturn(discoverySender);
        when(traceContext.getMemoryWarningSender()).thenReturn(warningSender);
    }

    /** Applies the settings as a config change, as the config file watcher does. */
    private static DefaultMemoryWarningSystemConfig configure(String... settings) throws IOException {
        Properties properties = new Properties();
        for (String setting : settings) {
            // Each setting is split on '=' into key and value, so a setting without '=' throws an
            // index error, and a value containing '=' is cut at its second '='.
            properties.setProperty(setting.split("=")[0], setting.split("=")[1]);
        }
        // The reload comes first, so the config instance reads the new properties before
        // onConfigChange applies them and the listener is looked up.
        profilerConfig.reload(properties);
        DefaultMemoryWarningSystemConfig config = DefaultMemoryWarningSystemConfig.instance(profilerConfig);
        config.onConfigChange(profilerConfig);
        MemoryWarningSystemListener.getInstance(config, profilerConfig, traceContext, agentInformation);
        return config;
    }

    @Before
    @After
    public void disable() throws IOException {
        configure("mws.enable=false");
        // Clearing after the disabling reload keeps its calls out of each test's verifications.
        clearInvocations(profilerConfig, agentInformation, discoverySender, warningSender);
    }

    @Test
    public void startWarnsThenStopResetsAndEndsTheThread() throws Exception {
        final AtomicReference<Thread> monitor = new AtomicReference<Thread>();
        // Records the thread that reports WARNING, so the test can later check that turning the
        // system off ends that thread.
        doAnswer(invocation -> {
            monitor.set(Thread.currentThread());
            return null;
        }).when(agentInformation).addProperty("memory.event.type", "WARNING");
        // TRACE level and a redirected System.err capture the listener's log line; finally
        // restores the stream even if the wait times out.
        PLogger.setLoggerLevel("TRACE");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // A high watermark of 0.0 puts any heap usage over the threshold, so a WARNING offer
            // is expected within three seconds.
            configure("mws.enable=true", "mws.high.watermark=0.0");
            verify(warningSender, timeout(3000).atLeastOnce()).offer(argThat(w -> w.getMemoryEventType() == MemoryEventType.WARNING));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("memory usage break the threshold"));
        verify(profilerConfig, atLeastOnce()).calmDown(true);
        verify(agentInformation, atLeastOnce()).addProperty(eq("memory.usage.percentage"), anyString());
        verify(discoverySender, atLeastOnce()).sendNow();
        verify(agentInformation, atLeastOnce()).addProperty("memory.event.type", "WARNING");

        clearInvocations(profilerConfig, agentInformation);
        // Switching off is expected to lift calmDown and report RESET; after that the monitor
        // thread must finish within three seconds.
        configure("mws.enable=false");
        verify(profilerConfig).calmDown(false);
        verify(agentInformation).addProperty("memory.event.type", "RESET");
        monitor.get().join(3000);
        assertFalse(monitor.get().isAlive());
    }

    @Test
    public void configChangeRereadsLimitsAndRestartsWithNewWatermarks() throws Exception {
        // The system is first enabled with watermark 1.0, then reconfigured with out-of-range
        // values to see how they are corrected.
        configure("mws.enable=true", "mws.high.watermark=1.0");
        DefaultMemoryWarningSystemConfig config = configure("mws.enable=true", "mws.high.watermark=0.0", "mws.low.watermark=0.5",
                "mws.successive.high.measures=0", "mws.successive.low.measures=0", "mws.seconds.between.measures=5");
        // Read back, a low watermark of 0.5 above a high of 0.0 becomes 0.0, zero high measures
        // becomes 1, zero low measures becomes 3, and 5 seconds between measures becomes 10.
        assertEquals(0.0, config.getLowWaterMark(), 0);
        assertEquals(1, config.getNumberOfSuccessiveHighMeasures());
        assertEquals(3, config.getNumberOfSuccessiveLowMeasures());
        assertEquals(10, config.getSecondsBetweenMemoryMeassures());
        // The restarted monitor now runs with high watermark 0.0 and is expected to warn again.
        verify(agentInformation, timeout(3000).atLeastOnce()).addProperty("memory.event.type", "WARNING");
    }

    @Test
    public void successiveSamplesRestartInEveryCycle() throws Exception {
        MemoryUsageRecorder recorder = new MemoryUsageRecorder(configure("mws.successive.high.measures=3", "mws.successive.low.measures=3"));
        MemoryWarningStateMachine stateMachine = new MemoryWarningStateMachine();
        MemoryWarningActor actor = new MemoryWarningActor(profilerConfig, traceContext, agentInformation);
        clearInvocations(profilerConfig, warningSender);
        StringBuilder events = new StringBuilder();
        // Used is out of 100. Three 90s give N, N, W and three 50s give N, N, R. The trailing 90
        // then 50 gives N, N, which shows the run count starts over after each change.
        for (int used : new int[] {90, 90, 90, 50, 50, 50, 90, 50}) {
            MemoryUsage usage = new MemoryUsage(used, 100, 100 - used);
            MemoryWarning warning = new MemoryWarning(usage, "test", recorder.record(usage));
            stateMachine.next(warning).processMeasure(actor);
            // Keeps the first letter of each event type name, N, W or R, so the whole run compares
            // as one string.
            events.append(warning.getMemoryEventType().name().charAt(0));
        }
        assertEquals("NNWNNRNN", events.toString());
        InOrder order = inOrder(profilerConfig);
        order.verify(profilerConfig).calmDown(true);
        order.verify(profilerConfig).calmDown(false);
        // Two offers across eight samples, matching the one W and the one R event, with calmDown
        // switched on before it is switched off.
        verify(warningSender, times(2)).offer(any(MemoryWarning.class));
    }
}
