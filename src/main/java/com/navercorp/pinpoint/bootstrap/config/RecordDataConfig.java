/*
 * Reads the settings for recording call results from a ProfilerConfig once and exposes them
 * through getters. The static factory builds the instance and calls readPropertyValues before
 * returning it, so no caller sees the fields unset. The fields are not final: they keep the values
 * read at creation unless readPropertyValues is called again.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.util.Assert;
import com.navercorp.pinpoint.common.util.logger.CommonLogger;
import com.navercorp.pinpoint.common.util.logger.StdoutCommonLoggerFactory;

public class RecordDataConfig {
    private static final CommonLogger LOGGER = StdoutCommonLoggerFactory.INSTANCE.getLogger(RecordDataConfig.class.getName());

    private final ProfilerConfig profilerConfig;

    private String guavaFilterPackages;
    private String dataSenderFactory;
    private boolean recordExtend;


    /**
     * Use this instead of the private constructor; the constructor alone leaves every setting at
     * its Java default.
     */
    public static RecordDataConfig createRecordDataConfig(ProfilerConfig profilerConfig) {
        RecordDataConfig recordDataConfig = new RecordDataConfig(profilerConfig);
        recordDataConfig.readPropertyValues();
        return recordDataConfig;
    }

    private RecordDataConfig(ProfilerConfig profilerConfig) {
        this.profilerConfig = Assert.requireNonNull(profilerConfig, "profilerConfig must not be null");
    }

    void readPropertyValues() {
        // When the key is unset, the fully qualified name of the TCP sender factory is passed as
        // the default; it is kept as a plain class-name string.
        this.dataSenderFactory = profilerConfig.readString("profiler.record.result.data.sender.factory", "com.navercorp.pinpoint.profiler.sender.TcpRecordDataSenderFactory");
        this.recordExtend = profilerConfig.readBoolean("profiler.record.result.data.extend.parent", false);
        // The default is null, so getGuavaFilterPackages can return null and callers must handle
        // that.
        this.guavaFilterPackages = profilerConfig.readString("profiler.record.result.guava.filter.packages", null);
        LOGGER.info("record data configuration loaded successfully.");
    }

    public ProfilerConfig getProfilerConfig() {
        return profilerConfig;
    }

    public String getDataSenderFactory() {
        return dataSenderFactory;
    }

    public boolean isRecordExtend() {
        return recordExtend;
    }

    public String getGuavaFilterPackages() {
        return guavaFilterPackages;
    }
}
