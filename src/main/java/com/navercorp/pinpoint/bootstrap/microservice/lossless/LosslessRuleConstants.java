/*
 * Shared, mutable static state for the lossless rule: the current rule, the warmup start time and
 * the detected framework, which hold null or "UNKNOWN" until they are assigned.
 */
package com.navercorp.pinpoint.bootstrap.microservice.lossless;

public class LosslessRuleConstants {

    public static LossLessRule LOSS_LESS_RULE = null;

    public static final Boolean CLOSE = false;
    public static final Boolean OPEN = true;

    public static Long startWarmupTime = null;

    public static String APP_Framework = "UNKNOWN";

    public static final String DUBBO = "DUBBO";

    public static final String SC = "SPRING_CLOUD";
}
