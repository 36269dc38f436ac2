/*
 * Runs a replay through a YitEventRepeater, returning its result or throwing.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

public interface ReplayService {
    Object replay(YitEventRepeater eventRepeater) throws Throwable;
}
