package com.navercorp.pinpoint.bootstrap.microservice.canary;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * One HTTP routing rule bound from the rule JSON: its items are tested under the AND/OR condition,
 * or drawn by rate when the trigger policy is "percent".
 */
@Data
public class RestRule {
    private String appId;
    private String path;
    private String triggerPolicy;
    private String condition;
    private List<RestItem> restItems;
    private List<String> tags;
    /**
     * Primitive: a rule bound without a priority gets 0.
     */
    private int priority;
    /**
     * Data handed on with a successful match; null when the rule carries none.
     */
    private Map<String, String> carryData;
}
