package com.navercorp.pinpoint.bootstrap.context;

/**
 * Starts recording for a trace, returning RecordData to fill, and tracks a cid.
 */
public interface ResultRecorder {
    public boolean hasCid();
    public void recordCid(String cid);
	public RecordData record(Trace trace, boolean edge);
    public boolean recording();
}
