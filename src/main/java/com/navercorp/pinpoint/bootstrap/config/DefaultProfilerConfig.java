package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.bootstrap.config.listener.DiamondChangeListener;
import com.navercorp.pinpoint.bootstrap.config.listener.PVGrayDiamondChangeListener;
import com.navercorp.pinpoint.common.util.PropertyUtils;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The profiler config read from a properties file. The trace-format, raw SQL and stack-trace settings are
 * process-wide: every read of a config sets them, and the remote-config listeners set them again.
 */
public class DefaultProfilerConfig extends DefaultConfigImpl implements ProfilerConfig {

    /**
     * These are static, so every instance shares them, and the last config read or listener call
     * wins.
     */
    private static boolean envoyEnable;
    private static boolean zipkinEnable;
    private static boolean jaegerEnable;
    private static boolean w3cEnable;
    private static boolean eagleEyeEnable;
    private static boolean skyWalkingEnable;
    private static boolean rawSql;
    private static int stackTraceNum;

    /**
     * This flag is per instance, so each new config gets its own first caller.
     */
    private final AtomicBoolean alreadyDetectingChanges = new AtomicBoolean(false);
    private int samplingInterval;
    private boolean samplingEnable;
    private int samplingRate;
    private boolean profileEnable;
    private boolean mseProfileEnable;
    private String logLevel;

    public DefaultProfilerConfig(Properties properties) {
        super(properties);
        // Runs after super has stored the properties. It also writes the statics, so merely
        // constructing a config resets the process-wide flags.
        readPropertyValues();
    }

    /**
     * A missing file gives FileNotFoundException.
     */
    public static ProfilerConfig load(String pinpointConfigFileName) throws IOException {
        return new DefaultProfilerConfig(PropertyUtils.loadProperty(pinpointConfigFileName));
    }

    @Override
    protected void readPropertyValues() {
        // The field named samplingInterval holds the file watcher interval, not a sampling value.
        this.samplingInterval = readInt("profiler.config.file.watcher.interval", CONFIG_FILE_WATCHER_INTERVAL);
        this.samplingEnable = readBoolean("profiler.sampling.enable", true);
        this.samplingRate = readInt("profiler.sampling.rate", 1);
        this.profileEnable = readBoolean("profiler.enable", true);
        this.mseProfileEnable = readBoolean("profiler.mse.enable", false);
        this.logLevel = readString("profiler.plog.level", "WARN");

        // These four honour an environment variable or system property; eagleEye, skyWalking and
        // the rest come from the file only.
        setEnvoyEnable(readLocalFirst("profiler.envoyV2.enable"));
        setZipkinEnable(readLocalFirst("profiler.zipkinV2.enable"));
        setJaegerEnable(readLocalFirst("profiler.jaegerV2.enable"));
        setW3cEnable(readLocalFirst("profiler.w3cV2.enable"));
        setEagleEyeEnable(readBoolean("profiler.eagleeyeV2.enable", false));
        // Assigned directly because there is no setter for it.
        skyWalkingEnable = readBoolean("profiler.skywalkingV2.enable", false);
        setRawSql(readBoolean("profiler.jdbc.tracesqlraw", false));
        setStackTraceNum(readInt("profiler.exception.stacktrace", 10));
    }

    /**
     * An environment variable or system property of the same name outranks the config's value, as
     * in OpenTracingListener.
     */
    private boolean readLocalFirst(String key) {
        String local = localValue(key);
        // An empty or missing local value falls back to the file. Any local value other than true,
        // in any case, gives false even if the file says true.
        return StringUtils.isEmpty(local) ? readBoolean(key, false) : Boolean.parseBoolean(local);
    }

    /**
     * The environment variable of this name, else the system property, else null.
     */
    public static String localValue(String key) {
        // An empty environment variable counts as unset, and the system property is then returned
        // even if it is empty or null.
        return StringUtils.isEmpty(System.getenv(key)) ? System.getProperty(key) : System.getenv(key);
    }

    /**
     * The config file watcher's polling interval in milliseconds.
     */
    @Override
    public int getSamplingInterval() {
        return samplingInterval;
    }

    @Override
    public boolean isSamplingEnable() {
        return samplingEnable;
    }

    @Override
    public int getSamplingRate() {
        return samplingRate;
    }

    /**
     * Test-and-set: false only on the first call, which makes the caller the config's one change detector.
     */
    @Override
    public boolean getAlreadyDetectingChanges() {
        return alreadyDetectingChanges.getAndSet(true);
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public boolean isProfileEnable() {
        return profileEnable;
    }

    @Override
    public boolean isMseProfileEnable() {
        return mseProfileEnable;
    }

    @Override
    public void calmDown(boolean calmDown) {
        // Writes a static on DefaultConfigImpl, so it switches calm-down mode for every config,
        // not just this one.
        DefaultConfigImpl.calmDown = calmDown;
    }

    public String getLogLevel() {
        return logLevel;
    }

    /**
     * A file config gets no remote pushes, so the listener is not kept.
     */
    public void addListener(DiamondChangeListener listener) {
    }

    /**
     * A file config gets no remote pushes, so the listener is not kept.
     */
    public void addPVGrayListener(PVGrayDiamondChangeListener listener) {
    }

    public static void setEnvoyEnable(boolean enable) {
        envoyEnable = enable;
    }

    public static void setZipkinEnable(boolean enable) {
        zipkinEnable = enable;
    }

    public static void setJaegerEnable(boolean enable) {
        jaegerEnable = enable;
    }

    public static void setW3cEnable(boolean enable) {
        w3cEnable = enable;
    }

    public static void setEagleEyeEnable(boolean enable) {
        eagleEyeEnable = enable;
    }

    public static boolean isZipkinEnable() {
        return zipkinEnable;
    }

    public static boolean isJaegerEnable() {
        return jaegerEnable;
    }

    public static boolean isW3cEnable() {
        return w3cEnable;
    }

    public static boolean isEagleEyeEnable() {
        return eagleEyeEnable;
    }

    public static boolean isSkyWalkingEnable() {
        return skyWalkingEnable;
    }

    public static void setRawSql(boolean enable) {
        rawSql = enable;
    }

    public static void setStackTraceNum(int num) {
        stackTraceNum = num;
    }
}
