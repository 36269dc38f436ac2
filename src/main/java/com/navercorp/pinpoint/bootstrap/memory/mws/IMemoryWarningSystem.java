package com.navercorp.pinpoint.bootstrap.memory.mws;

/**
 * General interface for memory monitoring
 */
public interface IMemoryWarningSystem {

    /**
     * start the measurements
     */
    void start();

    /**
     * stop the measurements
     */
    void stop();
}
