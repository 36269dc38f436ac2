/*
 * Receives per-task events keyed by TaskInfo: task start, finish with its TaskResult, and replay
 * reports.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

import com.navercorp.pinpoint.common.replay.ReplayTaskReport;
import com.navercorp.pinpoint.common.replay.TaskResult;

public interface TaskResultReporter{

    void startTask(TaskInfo startTaskInfo);

    void finish(TaskInfo finishTaskInfo, TaskResult result);

    void replayReport(TaskInfo taskInfo, ReplayTaskReport report);
}
