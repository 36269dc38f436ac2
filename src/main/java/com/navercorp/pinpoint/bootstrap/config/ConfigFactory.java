/*
 * Loads the profiler configuration from a file. When an ACM endpoint is configured, it probes that
 * endpoint and the default public endpoint to decide whether to switch to a DiamondProfilerConfig
 * built from the same properties. The probe outcome is left in the static isVPC flag.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConfigFactory {

    public static final String DEFAULT_ENDPOINT = "acm.aliyun.com";
    private static final PLogger logger = PLoggerFactory.getLogger(DefaultProfilerConfig.class.getName());
    /**
     * True when the private endpoint answered, false when only the public one did. It is volatile
     * so other threads see the last probe result.
     */
    public static volatile boolean isVPC = false;

    public static ProfilerConfig get(String configPath) throws IOException {
        ProfilerConfig config = DefaultProfilerConfig.load(configPath);
        String privateEndpoint = config.readString("profiler.acm.endpoint", "");
        if (StringUtils.isEmpty(privateEndpoint)) {
            return config;
        }
        if (initACM(DEFAULT_ENDPOINT, privateEndpoint)) {
            return new DiamondProfilerConfig(config.getProperties(), configPath);
        } else {
            return config;
        }
    }

    /**
     * Tries the private endpoint first, and returns false only when neither endpoint answers,
     * which keeps the file-based config.
     */
    private static boolean initACM(String publicEndpoint, String privateEndpoint) {
        if (isReachable(privateEndpoint)) {
            isVPC = true;
        } else if (isPublicReachable(publicEndpoint)) {
            isVPC = false;
        } else {
            logger.warn("[Diamond] init ACM, result: false");
            return false;
        }
        logger.warn("[Diamond] init ACM, isVPC:" + isVPC);
        return true;
    }

    /**
     * Reachable means a TCP connect to port 8080 that finishes within 500 ms. Any exception,
     * including a timeout or an unknown host, yields false.
     */
    public static boolean isReachable(String endpoint) {
        try {
            Socket soc = new Socket();
            soc.connect(new InetSocketAddress(endpoint, 8080), 500);
            soc.close();
            return true;
        } catch (Exception e) {
            logger.warn("[Diamond] endpoint:{} is not reachable!", endpoint);
            return false;
        }
    }

    public static boolean isPublicReachable(String endpoint) {
        try {
            Socket soc = new Socket();
            soc.connect(new InetSocketAddress(endpoint, 8080), 500);
            soc.close();
            return true;
        } catch (Exception e) {
            logger.warn("[Diamond] endpoint:{} is not reachable!", endpoint);
            return false;
        }
    }
}
