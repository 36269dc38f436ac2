package com.navercorp.pinpoint.common.replay;

import lombok.Getter;

/**
 * Outcome reported for a replay task: a message type and its message (text, map or throwable).
 */
@Getter
public class TaskResult {
    private final ReplayResultConstants.MsgType msgType;
    private final Object msg;

    private TaskResult(ReplayResultConstants.MsgType msgType, Object msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    /**
     * The only way to build one; neither argument is checked for null.
     */
    public static TaskResult newFail(ReplayResultConstants.MsgType msgType, Object msg) {
        return new TaskResult(msgType, msg);
    }
}
