/*
 * Callback that records, on a trace, which source supplied the replay data.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import com.navercorp.pinpoint.bootstrap.context.Trace;

public interface DataFromRecorder {
    void recordDataFrom(Trace trace, String dataFrom);
}
