/*
 * Holds one set of call statistics as boxed counters, rates and a last-invoke timestamp, read and
 * written only through its getters and setters. No field is derived from another here, so any
 * consistency between them, such as between avgRt and rtCount, is up to the caller that sets them.
 */
package com.navercorp.pinpoint.bootstrap.microservice.outlier;

public class StatisticsData {

    /**
     * Every field starts at zero rather than null, so a fresh instance unboxes and prints safely.
     * A setter given null removes that guarantee for its field.
     */
    private Long count = 0L;
    private Long rtCount = 0L;
    private Long bizErr = 0L;
    private Long error = 0L;
    private Double avgRt = 0D;
    private Double successRate = 0D;
    private Double successRateSys = 0D;
    private Double qps = 0D;
    /**
     * Taken as given by its setter; nothing here converts or checks its unit.
     */
    private Long lastInvokeTimeStamp = 0L; //last invoke timestamp

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getRtCount() {
        return rtCount;
    }

    public void setRtCount(Long rtCount) {
        this.rtCount = rtCount;
    }

    public Long getBizErr() {
        return bizErr;
    }

    public void setBizErr(Long bizErr) {
        this.bizErr = bizErr;
    }

    public Long getError() {
        return error;
    }

    public void setError(Long error) {
        this.error = error;
    }

    public Double getAvgRt() {
        return avgRt;
    }

    public void setAvgRt(Double avgRt) {
        this.avgRt = avgRt;
    }

    public Double getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate(Double successRate) {
        this.successRate = successRate;
    }

    public Double getSuccessRateSys() {
        return successRateSys;
    }

    public void setSuccessRateSys(Double successRateSys) {
        this.successRateSys = successRateSys;
    }

    public Double getQps() {
        return qps;
    }

    public void setQps(Double qps) {
        this.qps = qps;
    }

    public Long getLastInvokeTimeStamp() {
        return lastInvokeTimeStamp;
    }

    public void setLastInvokeTimeStamp(Long lastInvokeTimeStamp) {
        this.lastInvokeTimeStamp = lastInvokeTimeStamp;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order inside braces. A fresh instance renders Long
        // fields as 0 and Double fields as 0.0, for example {count=0, rtCount=0, ..., avgRt=0.0,
        // ...}.
        return "{" +
                "count=" + count +
                ", rtCount=" + rtCount +
                ", bizErr=" + bizErr +
                ", error=" + error +
                ", avgRt=" + avgRt +
                ", successRate=" + successRate +
                ", successRateSys=" + successRateSys +
                ", qps=" + qps +
                ", lastInvokeTimeStamp=" + lastInvokeTimeStamp +
                '}';
    }
}
