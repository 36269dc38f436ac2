package com.navercorp.pinpoint.bootstrap.microservice.canary;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;
import java.util.Map;

/**
 * Outcome of one rule for one request: the rule's app id and tags, whether it matched, the data it
 * carries and its priority.
 */
@AllArgsConstructor
@Getter
public class CanaryMatchResult {
    private String appId;
    private List<String> tags;
    private boolean match;
    private Map<String, String> carryData;
    private int priority;

    /**
     * For rules without carry data; carryData is then null, not an empty map.
     */
    public CanaryMatchResult(String appId, List<String> tags, boolean match, int priority) {
        this(appId, tags, match, null, priority);
    }
}
