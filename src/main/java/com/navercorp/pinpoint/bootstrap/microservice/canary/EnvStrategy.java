/*
 * Seven named strategy constants that carry no fields or behavior.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

public enum EnvStrategy {
    EQUAL,
    WHITE_LIST,
    BLACK_LIST,
    GREATER_THAN,
    LESS_THAN,
    GREATER,
    LESS,
}
