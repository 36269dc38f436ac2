package com.navercorp.pinpoint.common.replay;

/**
 * A failure of the replay itself, tagged with the message type it is reported under.
 */
public class ReplayException extends RuntimeException {
    private final ReplayResultConstants.MsgType msgType;

    public ReplayException(String message, ReplayResultConstants.MsgType msgType) {
        super(message);
        this.msgType = msgType;
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public ReplayException(Throwable cause, ReplayResultConstants.MsgType msgType) {
        super(cause);
        this.msgType = msgType;
    }
}
