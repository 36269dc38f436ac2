/*
 * Groups many SpanStatInfo rows under one set of agent and license identifiers so they can travel
 * as a single batch. The list starts null and is created on the first add, and the size method
 * treats a null list as empty, so callers need not initialise it.
 */
package com.navercorp.pinpoint.bootstrap.microservice.observable;

import java.util.ArrayList;
import java.util.List;

public class SpanStatInfoBatch {

    private String licenseKey;
    private String agentId;
    private List<SpanStatInfo> spanStatBatch;
    private String agentEnv;
    private String mseLicenseKey;
    private String mseAppId;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public List<SpanStatInfo> getSpanStatBatch() {
        return spanStatBatch;
    }

    public void setSpanStatBatch(List<SpanStatInfo> spanStatBatch) {
        this.spanStatBatch = spanStatBatch;
    }

    public String getAgentEnv() {
        return agentEnv;
    }

    public void setAgentEnv(String agentEnv) {
        this.agentEnv = agentEnv;
    }

    public String getMseLicenseKey() {
        return mseLicenseKey;
    }

    public void setMseLicenseKey(String mseLicenseKey) {
        this.mseLicenseKey = mseLicenseKey;
    }

    public String getMseAppId() {
        return mseAppId;
    }

    public void setMseAppId(String mseAppId) {
        this.mseAppId = mseAppId;
    }

    /**
     * Returns 0 rather than throwing when no row has been added and no list was set.
     */
    public int getSpanStatBatchSize() {
        if (spanStatBatch == null) {
            return 0;
        } else {
            return spanStatBatch.size();
        }
    }

    /**
     * Creates the list on first use. A list passed to setSpanStatBatch is kept by reference, so
     * later adds also appear in the caller's list.
     */
    public void addToSpanStatBatch(SpanStatInfo spanStatInfo) {
        if (spanStatBatch == null) {
            spanStatBatch = new ArrayList<>();
        }
        spanStatBatch.add(spanStatInfo);
    }
}
