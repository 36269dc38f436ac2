package com.navercorp.pinpoint.bootstrap.arms.sample;

import lombok.Getter;

/**
 * One sampling rule for a target span: a rate rule keeps value0 (value1 is 0), a throttling rule
 * keeps value0 per value1.
 */
@Getter
public class SampleRule {
    private final boolean enable;
    private final boolean free;
    private final String targetSpan;
    private final String type;
    private final int value0;
    private final int value1;

    /**
     * Values are stored unchecked; nothing here ties a value1 of 0 to the rule type.
     */
    public SampleRule(boolean enable, boolean free, String targetSpan, String type, int value0, int value1) {
        this.enable = enable;
        this.free = free;
        this.targetSpan = targetSpan;
        this.type = type;
        this.value0 = value0;
        this.value1 = value1;
    }
}
