/*
 * Receives command lifecycle events: the start of task creation, tasks created with an expected
 * count, finish, and failure.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

public interface CommandStatReporter{
    void startCreateTasks(CommandStartInfo startInfo);

    void createdTasks(CommandCreatedInfo createdInfo, int expectTaskCount);

    void finish(CommandFinishInfo finishInfo);

    void fail(CommandFailInfo info);
}
