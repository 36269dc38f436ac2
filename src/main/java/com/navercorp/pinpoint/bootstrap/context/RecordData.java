/*
 * Carries one recorded call: on top of the RecorderMeta descriptors it holds an id, the next span
 * id and a result or throwable.
 */
package com.navercorp.pinpoint.bootstrap.context;

public interface RecordData extends RecorderMeta {
    public void setId(int id);
    public int getId();
    public void setNextSpanId(long spanId);
    public void setResult(Object result);
    public void setThrowable(Throwable throwable);
    public Object throwableData(Throwable throwable);
    public boolean recording();
    public void initMetaBytes();
}
