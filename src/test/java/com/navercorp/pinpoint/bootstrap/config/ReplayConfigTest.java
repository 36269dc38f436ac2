/*
 * Checks that ReplayConfig.getOrCreate reads the replay settings from the first ProfilerConfig it
 * receives and returns that same instance on later calls.
 */
package com.navercorp.pinpoint.bootstrap.config;

import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ReplayConfigTest {

    @Test
    public void settingsAreReadOnceFromTheFirstProfilerConfig() {
        Properties properties = new Properties();
        properties.setProperty("profiler.replay.dubbo.enable", "true");
        properties.setProperty("profiler.replay.datasource.factory", "a.DatasourceFactory");

        ReplayConfig config = ReplayConfig.getOrCreate(new DefaultProfilerConfig(properties));
        assertTrue(config.isProfilerReplayDubboEnable());
        assertEquals("a.DatasourceFactory", config.getProfilerReplayDatasourceFactory());
        // A bare mock config with no replay keys still yields the first instance, so later configs
        // are not read.
        assertSame(config, ReplayConfig.getOrCreate(mock(ProfilerConfig.class)));
    }
}
