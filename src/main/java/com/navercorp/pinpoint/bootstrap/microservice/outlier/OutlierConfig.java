/*
 * Keeps one set of outlier-isolation settings per rpc type in a static map, so the listener and
 * every reader share the same mutable instance. newInstance is the get-or-create entry point. A
 * new instance seeds its fields from system parameters under profiler.dubbo. or profiler.sc., and
 * the listener later overwrites them. Fields are volatile, so each read sees the latest write, but
 * a group of updates is not applied atomically and a reader can see a mix of old and new values.
 */
package com.navercorp.pinpoint.bootstrap.microservice.outlier;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class OutlierConfig {
    /**
     * Registry keyed by the rpc type strings below; no code here removes entries.
     */
    public static ConcurrentHashMap<String, OutlierConfig> rpcTypeToQosConfigMap = new ConcurrentHashMap<String, OutlierConfig>();
    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());

    /**
     * These are the keys the listener passes to newInstance. The constructor treats only
     * SC_RPCTYPE specially, and any other non-empty value reads the .dubbo. parameters.
     */
    public static final String DUBBO_RPCTYPE = "7";
    public static final String SC_RPCTYPE = "25";

    public static final String CONFIG_KEY = "profiler";

    private volatile String rpcType = "";
    /**
     * isOutlierEnabled: 是否开启离群实例摘除
     * shouldCountBizError: 是否统计业务异常
     * timeWindowInSeconds: 统计时间窗口（秒）
     * requestThreshold: 触发计算的最小请求数
     * errorRateThreshold: 错误率阈值，取值 0 到 1
     * maxIsolationRate: 最大隔离比例，取值 0 到 1
     * isolationTime: 隔离时间（毫秒）
     * maxIsolationTimeMultiple: 最大隔离时间倍数：默认是 30秒 * 40 = 20分钟
     */
    private volatile boolean isOutlierEnabled = false;
    private volatile boolean shouldCountBizError = true;
    private volatile int timeWindowInSeconds = 10;
    private volatile int requestThreshold = 1;
    private volatile double errorRateThreshold = 0.5;
    private volatile double maxIsolationRate = 0.1;
    private volatile long isolationTime = 30000;
    private volatile long maxIsolationTimeMultiple = 40;

    public static OutlierConfig newInstance(final String rpcType) {
        // Fast path that returns the registered instance without constructing a new one.
        OutlierConfig outlierConfig = rpcTypeToQosConfigMap.get(rpcType);
        if (outlierConfig != null) {
            return outlierConfig;
        }
        OutlierConfig newOutlierConfig = new OutlierConfig(rpcType);
        // If two threads race, both construct an instance, but putIfAbsent keeps the first stored
        // one and returns it to the other thread. Every caller therefore gets the same object, and
        // the discarded instance has still read and logged the system parameters.
        outlierConfig = rpcTypeToQosConfigMap.putIfAbsent(rpcType, newOutlierConfig);
        if (outlierConfig == null) {
            outlierConfig = newOutlierConfig;
        }
        return outlierConfig;
    }

    public OutlierConfig(final String rpcType) {
        this.rpcType = rpcType;
        // An empty rpcType skips loading and keeps the field defaults.
        if (rpcType.length() > 0) {
            // Parameters are parsed in order, so a malformed value stops the rest. For example,
            // timeWindowInSeconds set to abc leaves the two flags loaded and every later field at
            // its default, and the failure is only logged.
            try {
                String pre = CONFIG_KEY + (rpcType.equalsIgnoreCase(SC_RPCTYPE) ? ".sc." : ".dubbo.");
                // Boolean.valueOf yields true only for true in any letter case; anything else
                // becomes false.
                this.isOutlierEnabled = Boolean.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "isOutlierEnabled", "false"));
                this.shouldCountBizError = Boolean.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "shouldCountBizError", "true"));
                this.timeWindowInSeconds = Integer.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "timeWindowInSeconds", "10"));
                this.requestThreshold = Integer.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "requestThreshold", "1"));
                this.errorRateThreshold = Double.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "errorRateThreshold", "0.5"));
                this.maxIsolationRate = Double.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "maxIsolationRate", "0.1"));
                this.isolationTime = Long.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "isolationTime", "30000"));
                this.maxIsolationTimeMultiple = Long.valueOf(MicroServiceCommonUtil.getSystemParameter(pre + "maxIsolationTimeMultiple", "40"));
            } catch (Exception e) {
                logger.warn("OutlierConfig error from System getProperty ", e);
            }

            logger.warn("OutlierConfig from System getProperty " + this);

        }
    }

    public boolean isShouldCountBizError() {
        return shouldCountBizError;
    }

    public void setShouldCountBizError(boolean shouldCountBizError) {
        this.shouldCountBizError = shouldCountBizError;
    }

    public boolean isOutlierEnabled() {
        return isOutlierEnabled;
    }

    public int getTimeWindowInSeconds() {
        return timeWindowInSeconds;
    }

    public int getRequestThreshold() {
        return requestThreshold;
    }

    public double getErrorRateThreshold() {
        return errorRateThreshold;
    }

    public double getMaxIsolationRate() {
        return maxIsolationRate;
    }

    public long getIsolationTime() {
        return isolationTime;
    }

    public long getMaxIsolationTimeMultiple() {
        return maxIsolationTimeMultiple;
    }

    public String getRpcType() {
        return rpcType;
    }

    public void setRpcType(String rpcType) {
        this.rpcType = rpcType;
    }

    public void setOutlierEnabled(boolean outlierEnabled) {
        isOutlierEnabled = outlierEnabled;
    }

    public void setTimeWindowInSeconds(int timeWindowInSeconds) {
        this.timeWindowInSeconds = timeWindowInSeconds;
    }

    public void setRequestThreshold(int requestThreshold) {
        this.requestThreshold = requestThreshold;
    }

    public void setErrorRateThreshold(double errorRateThreshold) {
        // An out-of-range value is silently dropped and the old one kept, so 1.5 leaves 0.5. The
        // check also rejects NaN, since every comparison with NaN is false.
        if (errorRateThreshold >= 0.0 && errorRateThreshold <= 1.0) {
            this.errorRateThreshold = errorRateThreshold;
        }
    }

    public void setMaxIsolationRate(double maxIsolationRate) {
        if (maxIsolationRate >= 0.0 && maxIsolationRate <= 1.0) {
            this.maxIsolationRate = maxIsolationRate;
        }
    }

    public void setIsolationTime(long isolationTime) {
        this.isolationTime = isolationTime;
    }

    public void setMaxIsolationTimeMultiple(long maxIsolationTimeMultiple) {
        this.maxIsolationTimeMultiple = maxIsolationTimeMultiple;
    }

    @Override
    public String toString() {
        return "OutlierConfig{" +
                "rpcType='" + rpcType + '\'' +
                ", isOutlierEnabled=" + isOutlierEnabled +
                ", shouldCountBizError=" + shouldCountBizError +
                ", timeWindowInSeconds=" + timeWindowInSeconds +
                ", requestThreshold=" + requestThreshold +
                ", errorRateThreshold=" + errorRateThreshold +
                ", maxIsolationRate=" + maxIsolationRate +
                ", isolationTime=" + isolationTime +
                ", maxIsolationTimeMultiple=" + maxIsolationTimeMultiple +
                '}';
    }
}
