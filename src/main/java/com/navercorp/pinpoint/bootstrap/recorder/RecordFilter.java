/*
 * Decides for each object whether it should be recorded; true means record.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

public interface RecordFilter {

    boolean isRecord(Object obj);
}
