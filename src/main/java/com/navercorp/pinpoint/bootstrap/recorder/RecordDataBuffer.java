/*
 * Holds at most one RecordData, and YitRecorder keeps one instance per thread; a null value counts
 * as empty, and clear restores that state.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.context.RecordData;

public class RecordDataBuffer {
    private RecordData recordData = null;

    public RecordData getRecordData() {
        return recordData;
    }

    public void setRecordData(RecordData recordData) {
        this.recordData = recordData;
    }

    public void clear() {
        this.recordData = null;
    }

    public boolean isEmpty() {
        return this.recordData == null;
    }
}
