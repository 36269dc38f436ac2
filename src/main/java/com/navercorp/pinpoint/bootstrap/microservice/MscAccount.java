package com.navercorp.pinpoint.bootstrap.microservice;

import lombok.Getter;
import lombok.Setter;

/**
 * Account the agent hands in through MicroServiceCommonUtil.setMscAccount; version 1 is the pro
 * edition.
 */
@Getter
@Setter
public class MscAccount {
    /**
     * Boxed, so it is null until set, and null is not version 1.
     */
    private Integer version;
}
