/*
 * Mutable rule bean that holds one app's settings: region, app id, an enable flag, warmup and
 * delay times, a function type and three boolean flags. Every field is boxed and starts null, so
 * callers must check for null before unboxing to avoid a NullPointerException.
 */
package com.navercorp.pinpoint.bootstrap.microservice.lossless;

public class LossLessRule {

    private String regionId;
    private String appId;
    private Boolean enable;
    private Long warmupTime;
    private Long delayTime;
    private Integer funcType;
    private Boolean isRegistered;
    private Boolean isAligned;
    private Boolean isRelated;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Long getWarmupTime() {
        return warmupTime;
    }

    public void setWarmupTime(Long warmupTime) {
        this.warmupTime = warmupTime;
    }

    public Long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(Long delayTime) {
        this.delayTime = delayTime;
    }

    public Integer getFuncType() {
        return funcType;
    }

    public void setFuncType(Integer funcType) {
        this.funcType = funcType;
    }

    /**
     * The getter and setter drop the field's "is" prefix, so the bean property is named
     * "registered" and not "isRegistered".
     */
    public Boolean getRegistered() {
        return isRegistered;
    }

    public void setRegistered(Boolean registered) {
        isRegistered = registered;
    }

    /**
     * The accessor names drop "is" here too, giving the bean property "aligned".
     */
    public Boolean getAligned() {
        return isAligned;
    }

    public void setAligned(Boolean aligned) {
        isAligned = aligned;
    }

    /**
     * The bean property is "related", since the accessor names drop the field's "is" prefix.
     */
    public Boolean getRelated() {
        return isRelated;
    }

    public void setRelated(Boolean related) {
        isRelated = related;
    }
}
