/*
 * Contract for one memory-warning state: a test for whether an event moves it on, and the
 * transition that follows.
 */
package com.navercorp.pinpoint.bootstrap.memory.state;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

public interface MemoryWarningState {
    public MemoryWarningState next(MemoryWarning memoryWarning);
    boolean acceptForNextStage(MemoryWarning memoryWarning);
}
