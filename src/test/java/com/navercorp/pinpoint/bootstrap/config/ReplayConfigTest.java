package com.navercorp.pinpoint.bootstrap.config;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ReplayConfigTest {

    @Test
    public void settingsAreReadOnceFromTheFirstProfilerConfig() {
        ProfilerConfig profilerConfig = mock(ProfilerConfig.class);
        when(profilerConfig.readBoolean(anyString(), anyBoolean())).thenAnswer(invocation -> invocation.getArgument(1));
        when(profilerConfig.readInt(anyString(), anyInt())).thenAnswer(invocation -> invocation.getArgument(1));
        when(profilerConfig.readBoolean("profiler.replay.dubbo.enable", false)).thenReturn(true);
        when(profilerConfig.readString("profiler.replay.datasource.factory", null)).thenReturn("a.DatasourceFactory");

        ReplayConfig config = ReplayConfig.getOrCreate(profilerConfig);
        assertTrue(config.isProfilerReplayDubboEnable());
        assertFalse(config.isProfilerReplayRedisEnable());
        assertTrue(config.isProfilerReplayMemcachedEnable());
        assertEquals(128, config.getProfilerReplayTaskWorkQueueMaxSize());
        assertEquals("a.DatasourceFactory", config.getProfilerReplayDatasourceFactory());
        assertSame(config, ReplayConfig.getOrCreate(mock(ProfilerConfig.class)));
    }
}
