package com.navercorp.pinpoint.bootstrap.microservice;

import lombok.Data;

/**
 * Account the agent hands in through MicroServiceCommonUtil.setMscAccount; version 1 is the pro
 * edition.
 */
@Data
public class MscAccount {
    private Integer version;
}
