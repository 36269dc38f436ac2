/*
 * Read-only settings for the memory warning system: enable flag, high and low water marks, counts
 * of successive measures, measurement interval and debug.
 */
package com.navercorp.pinpoint.bootstrap.config;

/**
 * Attributes for the Memory Warning System.
 */
public interface IMemoryWarningSystemConfig {

    boolean isEnable();

    double getHighWaterMark();

    double getLowWaterMark();

    int getNumberOfSuccessiveHighMeasures();

    int getNumberOfSuccessiveLowMeasures();

    long getSecondsBetweenMemoryMeassures();

    String getMemoryMeasurements();

    boolean getDebug();

}
