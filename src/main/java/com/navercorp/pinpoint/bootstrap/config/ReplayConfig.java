/*
 * Holds replay settings read from a ProfilerConfig in a single process-wide instance. getOrCreate
 * builds it lazily with double-checked locking: the first caller's ProfilerConfig is read once
 * through readPropertyValues, and the filled instance is then published to the volatile static
 * field. Every later call returns that same instance, whatever ProfilerConfig it passes. The
 * getters only return what was read at that time: factory class names, per-library enable and
 * empty-remote switches, and task pool sizes.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.util.Assert;
import com.navercorp.pinpoint.common.util.logger.CommonLogger;
import com.navercorp.pinpoint.common.util.logger.StdoutCommonLoggerFactory;

public class ReplayConfig {
    private static final CommonLogger LOGGER = StdoutCommonLoggerFactory.INSTANCE.getLogger(ReplayConfig.class.getName());

    /**
     * 自定义配置全局单例
     */
    private static volatile ReplayConfig REPLAY_CONFIG = null;

    /**
     * This is the ProfilerConfig of the first getOrCreate call; getProfilerConfig returns it even
     * when later callers passed a different one.
     */
    private final ProfilerConfig profilerConfig;


    private String profilerReplayDatasourceFactory;
    private String profilerReplayRemoteDatasourceFactory;
    private String profilerReplayLocalDatasourceFactory;
    private boolean profilerReplayRegressionTestEnable;
    private boolean profilerReplayDubboEnable;
    private boolean profilerReplayMybatisEnable;
    private boolean profilerReplayRedisEnable;
    private boolean profilerReplayRedisSkipConnectMethod;
    private boolean profilerReplayMemcachedEnable;
    private boolean profilerReplayJunitEnable;
    private boolean profilerReplayMemcachedEmptyRemote;
    private boolean profilerReplayRedisEmptyRemote;
    private boolean profilerReplayMysqlEmptyRemote;
    private boolean profilerReplayDubboConsumerEmptyRemote;
    private boolean profilerReplayKafkaEmptyRemote;
    private boolean profilerReplayDubboRegistryUrlOnly;
    private int profilerReplayTaskMaxActive;
    private int profilerReplayTaskWorkQueueMaxSize;
    private String profilerReplayReportFactory;



    /**
     * The outer check avoids taking the lock once the instance exists. The inner check, made under
     * the class lock, stops two threads that both saw null from each building and publishing an
     * instance.
     */
    public static ReplayConfig getOrCreate(ProfilerConfig profilerConfig) {
        if (REPLAY_CONFIG == null) {
            synchronized (ReplayConfig.class) {
                if (REPLAY_CONFIG == null) {
                    // The field is published only after readPropertyValues runs, so a thread that
                    // skips the lock never sees the instance with its values still unset.
                    ReplayConfig replayConfig = new ReplayConfig(profilerConfig);
                    replayConfig.readPropertyValues();
                    REPLAY_CONFIG = replayConfig;
                }
            }
        }
        return REPLAY_CONFIG;
    }

    private ReplayConfig(ProfilerConfig profilerConfig) {
        // A null profilerConfig fails here only on the first call. Later calls return the cached
        // instance and never reach this check.
        this.profilerConfig = Assert.requireNonNull(profilerConfig, "profilerConfig must not be null");
    }

    /**
     * This method is package-private and unsynchronized. Calling it again re-reads every key and
     * overwrites the fields of the shared instance that other threads read through the getters.
     */
    void readPropertyValues() {

        // These factory names, like the report factory read below, default to null, so their
        // getters can return null when the keys are unset.
        this.profilerReplayDatasourceFactory = profilerConfig.readString("profiler.replay.datasource.factory", null);
        this.profilerReplayRemoteDatasourceFactory = profilerConfig.readString("profiler.replay.remote.datasource.factory", null);
        this.profilerReplayLocalDatasourceFactory = profilerConfig.readString("profiler.replay.local.datasource.factory", null);
        // Boolean defaults differ by key. Regression test, memcached, junit, every empty-remote
        // switch and registry-url-only default to true; dubbo, mybatis, redis and redis
        // skip-connect default to false.
        this.profilerReplayRegressionTestEnable = profilerConfig.readBoolean("profiler.replay.regression.test.enable", true);
        this.profilerReplayDubboEnable = profilerConfig.readBoolean("profiler.replay.dubbo.enable", false);
        this.profilerReplayMybatisEnable = profilerConfig.readBoolean("profiler.replay.mybatis.enable", false);
        this.profilerReplayRedisEnable = profilerConfig.readBoolean("profiler.replay.redis.enable", false);
        this.profilerReplayRedisSkipConnectMethod = profilerConfig.readBoolean("profiler.replay.redis.skip.connect.method", false);
        this.profilerReplayMemcachedEnable = profilerConfig.readBoolean("profiler.replay.memcached.enable", true);
        this.profilerReplayJunitEnable = profilerConfig.readBoolean("profiler.replay.junit.enable", true);
        this.profilerReplayMemcachedEmptyRemote = profilerConfig.readBoolean("profiler.replay.memcached.empty.remote", true);
        this.profilerReplayRedisEmptyRemote = profilerConfig.readBoolean("profiler.replay.redis.empty.remote", true);
        this.profilerReplayMysqlEmptyRemote = profilerConfig.readBoolean("profiler.replay.mysql.empty.remote", true);
        this.profilerReplayDubboConsumerEmptyRemote = profilerConfig.readBoolean("profiler.replay.dubbo.consumer.empty.remote", true);
        this.profilerReplayKafkaEmptyRemote = profilerConfig.readBoolean("profiler.replay.kafka.empty.remote", true);
        this.profilerReplayDubboRegistryUrlOnly = profilerConfig.readBoolean("profiler.replay.dubbo.registry.url.only", true);
        // Without settings, the task pool gets one active task and a work-queue size of 128.
        // Configured values are stored as read, with no range check here.
        this.profilerReplayTaskMaxActive = profilerConfig.readInt("profiler.replay.task.maxActive", 1);
        this.profilerReplayTaskWorkQueueMaxSize = profilerConfig.readInt("profiler.replay.task.workQueueMaxSize", 128);
        this.profilerReplayReportFactory = profilerConfig.readString("profiler.replay.report.factory", null);

        LOGGER.info("replay configuration loaded successfully.");
    }

    public ProfilerConfig getProfilerConfig() {
        return profilerConfig;
    }

    public String getProfilerReplayDatasourceFactory() {
        return profilerReplayDatasourceFactory;
    }

    public String getProfilerReplayRemoteDatasourceFactory() {
        return profilerReplayRemoteDatasourceFactory;
    }

    public String getProfilerReplayLocalDatasourceFactory() {
        return profilerReplayLocalDatasourceFactory;
    }

    public boolean isProfilerReplayRegressionTestEnable() {
        return profilerReplayRegressionTestEnable;
    }

    public boolean isProfilerReplayDubboEnable() {
        return profilerReplayDubboEnable;
    }

    public boolean isProfilerReplayMybatisEnable() {
        return profilerReplayMybatisEnable;
    }

    public boolean isProfilerReplayRedisEnable() {
        return profilerReplayRedisEnable;
    }

    public boolean isProfilerReplayRedisSkipConnectMethod() {
        return profilerReplayRedisSkipConnectMethod;
    }

    public boolean isProfilerReplayMemcachedEnable() {
        return profilerReplayMemcachedEnable;
    }

    public boolean isProfilerReplayJunitEnable() {
        return profilerReplayJunitEnable;
    }

    public boolean isProfilerReplayMemcachedEmptyRemote() {
        return profilerReplayMemcachedEmptyRemote;
    }

    public boolean isProfilerReplayRedisEmptyRemote() {
        return profilerReplayRedisEmptyRemote;
    }

    public boolean isProfilerReplayMysqlEmptyRemote() {
        return profilerReplayMysqlEmptyRemote;
    }

    public boolean isProfilerReplayDubboConsumerEmptyRemote() {
        return profilerReplayDubboConsumerEmptyRemote;
    }

    public boolean isProfilerReplayKafkaEmptyRemote() {
        return profilerReplayKafkaEmptyRemote;
    }

    public boolean isProfilerReplayDubboRegistryUrlOnly() {
        return profilerReplayDubboRegistryUrlOnly;
    }

    public int getProfilerReplayTaskMaxActive() {
        return profilerReplayTaskMaxActive;
    }

    public int getProfilerReplayTaskWorkQueueMaxSize() {
        return profilerReplayTaskWorkQueueMaxSize;
    }

    public String getProfilerReplayReportFactory() {
        return profilerReplayReportFactory;
    }
}
