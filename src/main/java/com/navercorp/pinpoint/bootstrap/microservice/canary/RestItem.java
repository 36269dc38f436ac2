package com.navercorp.pinpoint.bootstrap.microservice.canary;

import lombok.Data;

import java.util.List;

/**
 * One condition of a RestRule: where the value comes from (type, name) and how CanaryUtil.paramMatch
 * tests it (operator with its operands), or the rate of a percent rule.
 */
@Data
public class RestItem {
    private String type;
    private String name;
    private String operator;
    private String cond;
    private String datum;
    private List<String> nameList;
    /**
     * Primitive ints read 0 when the JSON omits them, never null.
     */
    private int divisor;
    private int remainder;
    private int rate;
}
