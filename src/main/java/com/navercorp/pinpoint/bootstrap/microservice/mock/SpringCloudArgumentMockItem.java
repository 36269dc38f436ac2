package com.navercorp.pinpoint.bootstrap.microservice.mock;

import lombok.Data;

import java.util.List;

/**
 * One argument condition of a mock rule, tested by MockUtil.paramMatch: the operator picks the
 * test ("list", "mod", "rawvalue" or the hash split), cond the comparison.
 */
@Data
public class SpringCloudArgumentMockItem {
    private String operator;
    private List<String> nameList;
    private String cond;
    /**
     * Operands of the "mod" test; as primitives they read 0 when the rule omits them.
     */
    private int divisor;
    private int remainder;
    private String datum;
}
