package com.navercorp.pinpoint.bootstrap.microservice.canary;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One environment tag of this instance, with its priority, source (desc) and kind (type).
 */
@AllArgsConstructor
public class EnvInfo {
    /**
     * Getters only, with no setters, so an EnvInfo is fixed once constructed.
     */
    @Getter
    private String tag;
    @Getter
    private int priority;
    @Getter
    private String desc;
    @Getter
    private String type;
}
