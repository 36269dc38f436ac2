package com.navercorp.pinpoint.common.arms.util.logger;

/**
 * Agent-wide values that the agent sets at start-up (and listeners update) and the library reads.
 */
public final class ArmsApmConstants {

    public static String appName;

    public static String namespace;

    public static String agentEnv;

    /**
     * Starts as an empty string, while the other strings stay null until set.
     */
    public static String mode = "";

    public static String mscAppId;

    public static String mscLicenseKey;

    public static String regionId;

    /**
     * On by default; a pushed setting can switch it off.
     */
    public static boolean enableStackCompress = true;

    private ArmsApmConstants() {
    }
}
