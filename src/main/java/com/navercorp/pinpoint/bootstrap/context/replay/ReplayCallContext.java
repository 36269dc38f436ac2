/*
 * Context for one replayed call, identified by an id: it takes the task context, replay data,
 * transaction id and span id, and passes a task result on through replayReport.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import com.navercorp.pinpoint.common.replay.TaskContext;
import com.navercorp.pinpoint.common.replay.TaskResult;

/**
 * for replay signalMethod call context
 */
public interface ReplayCallContext {

    void setTaskContext(TaskContext taskContext);

    void setReplayData(ReplayData replayData);

    long getId();

    ReplayData getReplayData();

    void replayReport(TaskResult result);

    void setTxId(String txId);

    void setSpanId(long spanId);
}
