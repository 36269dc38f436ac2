package com.navercorp.pinpoint.common.replay;

/**
 * Kinds of messages a replay reports about a call.
 */
public class ReplayResultConstants {

    /**
     * ReplayException and TaskResult carry one of these to say how a call is reported.
     */
    public enum MsgType {
        FUZZY_SEARCH_REPORT,
        FAIL_EVENT_THROW_EXPECT_SERVICE_EXCEPTION,
        FAIL_CAN_NOT_FOUND_REPLAY_EVENT,
        FAIL_REPLAY_EVENT_ERROR,
        DO_NOT_REPLAY_BY_FILTER
    }
}
