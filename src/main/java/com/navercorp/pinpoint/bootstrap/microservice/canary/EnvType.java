/*
 * Two named kinds, ENV and PROPERTY, with no fields or behavior.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

public enum EnvType {
    ENV,
    PROPERTY,

}
