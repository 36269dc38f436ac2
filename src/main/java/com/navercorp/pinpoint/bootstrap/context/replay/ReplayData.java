package com.navercorp.pinpoint.bootstrap.context.replay;

import java.util.List;

/**
 * One recorded request with its events, looked up by exact key or by fuzzy meta match.
 */
public interface ReplayData<K, M> {

    String getTxId();

    long getSpanId();

    /**
     * TaskContext
     * META_json @ {"api": "getPerson", "type": "", "body": {"id": 1}}
     * BODY @ Object 转为json
     */
    ReplayEvent getRequestData();

    ReplayEvent getEventDatas(K key);

    ReplayEvent searchByFuzzy(M key);

    List<ReplayEvent> getAllEvents();

    String allMetaJson();
}
