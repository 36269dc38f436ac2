/*
 * Records one trace's sampling outcome from two independent sources, flow-based and time-based,
 * each with its own flag and a single tag key/value pair.
 */
package com.navercorp.pinpoint.bootstrap.arms.sample;

public class SampleInfo {

    private boolean flowBasedSample;
    private boolean timeBasedSample;

    private String flowBasedSamplingKey;
    private String flowBasedSamplingValue;

    private String timeBasedSamplingKey;
    private String timeBasedSamplingValue;


    /**
     * True when either source chose to sample; both flags start false.
     */
    public boolean isSample() {
        return flowBasedSample || timeBasedSample;
    }

    public void setFlowBasedSample(boolean sample) {
        this.flowBasedSample = sample;
    }

    public void setTimeBasedSample(boolean sample) {
        this.timeBasedSample = sample;
    }

    /**
     * Overwrites any earlier pair, so only the latest flow-based tag is kept.
     */
    public void addFlowBasedSamplingTag(String key, String value) {
        this.flowBasedSamplingKey = key;
        this.flowBasedSamplingValue = value;
    }

    /**
     * Follows the same overwrite rule as the flow-based tag; the two sources never share fields.
     */
    public void addTimeBasedSamplingTag(String key, String value) {
        this.timeBasedSamplingKey = key;
        this.timeBasedSamplingValue = value;
    }

    public String getFlowBasedSamplingKey() {
        return flowBasedSamplingKey;
    }

    public String getFlowBasedSamplingValue() {
        return  flowBasedSamplingValue;
    }

    public String getTimeBasedSamplingKey() {
        return timeBasedSamplingKey;
    }

    public String getTimeBasedSamplingValue() {
        return  timeBasedSamplingValue;
    }

}
