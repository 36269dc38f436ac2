/*
 * Carries optional shutdown timing overrides. Unset ints stay at -1 and an unset autoWait stays
 * null. ShutDownContext.updateConfig applies only ints that are zero or more and a non-null
 * autoWait, so any unset field leaves the current setting alone.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

public class ShutDownConfig {
    /**
     * Sentinel meaning "not configured". Any negative value is skipped in the same way when the
     * config is applied.
     */
    private int unInit = -1;
    private int sleepTime = unInit;
    private int requestSpaceWaitTime = unInit;
    private Boolean autoWait = null;
    private int waitTimeDelta = unInit;

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getRequestSpaceWaitTime() {
        return requestSpaceWaitTime;
    }

    public void setRequestSpaceWaitTime(int requestSpaceWaitTime) {
        this.requestSpaceWaitTime = requestSpaceWaitTime;
    }

    public Boolean getAutoWait() {
        return autoWait;
    }

    public void setAutoWait(Boolean autoWait) {
        this.autoWait = autoWait;
    }

    public int getWaitTimeDelta() {
        return waitTimeDelta;
    }

    public void setWaitTimeDelta(int waitTimeDelta) {
        this.waitTimeDelta = waitTimeDelta;
    }
}
