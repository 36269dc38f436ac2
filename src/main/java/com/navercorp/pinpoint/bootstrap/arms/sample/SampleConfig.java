/*
 * Holds sampling settings: a fixed default throttling rule covering every RPC, a list of custom
 * rules added through typed helpers, and a flag marking whether custom rules came from
 * configuration. Tag key and value constants are grouped by flow-based and time-based sampling.
 */
package com.navercorp.pinpoint.bootstrap.arms.sample;

import java.util.ArrayList;
import java.util.List;

public class SampleConfig {

    // for flow based sampling
    public final static String TAG_KEY_OF_FLOW_BASED_SAMPLING = "fbs";
    public final static String TAG_OF_FREE_RULE  = "foc";
    public final static String TAG_OF_CUSTOM_RULE = "csr";

    // for time based sampling
    public final static String TAG_KEY_OF_TIME_BASED_SAMPLING = "tbs";
    public final static String TAG_OF_FIXED_RATE = "frs";
    public final static String TAG_OF_ERROR_AND_SLOW = "ess";

    public final static String RATE_TYPE = "rate";
    public final static String THROTTLING_TYPE = "throttling";
    public final static String ALL_RPC = "__all_default__";
    /**
     * Static, so every constructor call overwrites it for all instances. SampleUtils falls back to
     * it when a rule has no maxCount. The no-argument constructor sets it to 1000.
     */
    public static int MAX_COUNT;
    public final static int DEFAULT_FREE_RULE_VALUE0 = 1;
    public final static int DEFAULT_FREE_RULE_VALUE1 = 60;

    public SampleConfig(int maxCount) {
        this.MAX_COUNT = maxCount;
    }

    public SampleConfig() {
        this.MAX_COUNT = 1000;
    }
    private boolean customModel = false;

    /**
     * Targets ALL_RPC with the throttling type and values 1 and 60, taken from the two
     * DEFAULT_FREE_RULE constants.
     */
    private SampleRule defaultSampleRule = new SampleRule(true, true, ALL_RPC, THROTTLING_TYPE, DEFAULT_FREE_RULE_VALUE0, DEFAULT_FREE_RULE_VALUE1);

    private List<SampleRule> customRules = new ArrayList<SampleRule>();

    public List<SampleRule> getCustomRules() {
        return customRules;
    }

    /**
     * Rate rules carry only one number, so the second value is fixed at 0.
     */
    public void addCustomRateSampleRule(String targetSpan, boolean free, int rate){
        this.customRules.add(new SampleRule(true, free, targetSpan, RATE_TYPE, rate, 0));
    }

    public void addCustomThrottlingSampleRule(String targetSpan, boolean free, int value0, int value1){
        this.customRules.add(new SampleRule(true, free, targetSpan, THROTTLING_TYPE, value0, value1));
    }

    public boolean isCustomModel() {
        return customModel;
    }

    public void setCustomModel(boolean customModel) {
        this.customModel = customModel;
    }

    public SampleRule getDefaultSampleRule() {
        return defaultSampleRule;
    }
}
