/*
 * Reads scenario profiling switches from the wrapped ProfilerConfig on every call:
 * profiler.scenario.enable defaults to false, and profiler.scenario.http.encoding defaults to
 * UTF-8.
 */
package com.navercorp.pinpoint.bootstrap.arms.scenario;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;

public class ScenarioConfig {
    private final ProfilerConfig config;

    public ScenarioConfig(ProfilerConfig config) {
        this.config = config;
    }

    public boolean isProfileScenarioEnable() {
        return config.readBoolean("profiler.scenario.enable", false);
    }

    public String getProfileHttpCharacterEncoding() {
        return config.readString("profiler.scenario.http.encoding", "UTF-8");
    }
}
