package com.navercorp.pinpoint.bootstrap.config;

/**
 * The type of call: R for read and W for write.
 */
public enum CallType {
    R, // read
    W, // write
}
