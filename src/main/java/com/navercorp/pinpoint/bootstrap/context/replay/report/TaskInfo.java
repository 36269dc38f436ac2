/*
 * Identifies one task by its id and the created command it belongs to.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

public interface TaskInfo {
    int getTaskId();

    CommandCreatedInfo getCommandInfo();
}
