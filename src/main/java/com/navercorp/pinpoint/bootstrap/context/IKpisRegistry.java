/*
 * Records each trace with its start and end times, and can be closed.
 */
package com.navercorp.pinpoint.bootstrap.context;

import java.io.Closeable;

public interface IKpisRegistry<T extends Trace> extends Closeable{

    void record(T trace, long startTime, long endTime);
}
