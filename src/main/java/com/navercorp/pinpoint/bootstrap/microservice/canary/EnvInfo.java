package com.navercorp.pinpoint.bootstrap.microservice.canary;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One environment tag of this instance, with its priority, source (desc) and kind (type).
 */
@Data
@AllArgsConstructor
public class EnvInfo {
    private String tag;
    private int priority;
    private String desc;
    private String type;
}
