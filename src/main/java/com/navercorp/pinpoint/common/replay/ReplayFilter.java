package com.navercorp.pinpoint.common.replay;

/**
 * Decides whether a recorded call of the given record type may be replayed; supplied by the agent.
 */
public interface ReplayFilter {

    /**
     * type is the short record code, as RecordDataType.findByCode takes it.
     */
    boolean isReplay(short type, String apiClass, String apiMethod);
}
