/*
 * Final outcome of a command: started, total, completed and failed task counts plus any throwable,
 * on top of the finish info.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

public interface CommandCompleteInfo extends CommandFinishInfo{
    /**
     * 所有的APPKEY正确开始运行的个数;
     */
    int getStartedRunCount();

    /**
     * 所有的APPKEY
     */
    int getTaskCount();

    int getCompleteCount();

    Throwable getEx();

    int getFailCount();
}
