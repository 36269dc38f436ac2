/*
 * Agent-wide replay entry point. It exposes the replay configuration and whether replay is active,
 * the current replay datasource and filter, and registration of command listeners. It also creates
 * and looks up per-call replay contexts, and hands out the command and task reporters that other
 * code reports progress through.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import com.navercorp.pinpoint.bootstrap.config.ReplayConfig;
import com.navercorp.pinpoint.bootstrap.context.replay.report.CommandStatReporter;
import com.navercorp.pinpoint.bootstrap.context.replay.report.TaskResultReporter;
import com.navercorp.pinpoint.common.replay.CommandListener;
import com.navercorp.pinpoint.common.replay.ReplayFilter;

/**
 * signalMethod call context
 */
public interface ReplayContext {
    ReplayConfig getProfilerConfig();
    boolean isReplaying();

    ReplayDatasource getReplayDatasource();


    Object nullReturn();

    ReplayFilter getReplayFileter();

    void register(CommandListener commandListener);
    void deregister(CommandListener commandListener);

    ReplayCallContext newReplayCallContext();

    ReplayCallContext getReplayCallContext(long start, boolean init);

    CommandStatReporter getCommandStatReporter();

    TaskResultReporter getTaskResultReporter();
}
