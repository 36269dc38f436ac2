/*
 * Source of recorded replay data keyed by K. It looks up data by key, or by search meta and a
 * start value with an optional take count, and iterates records for an appkey, optionally within a
 * start and end range. It also supplies the key builder and decoder for its key type, and can
 * switch to another datasource through checkout.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import java.util.Iterator;
import java.util.List;

public interface ReplayDatasource<K> {

    String datasourceInfo();

    ReplayData getReplayData(K key);

    ReplayData getReplayData(String searchMeta, long start);

    ReplayData getReplayData(String searchMeta, long start, int take);

    ReplayEvent getEventResult(K key);

    Iterator<ReplayData> replayDataIterator(String appkey);
    Iterator<ReplayData> replayDataIterator(String appkey, long start, long end);

    /**
     * @see ReplayKeyBuilder
     * @see ReplayDatasourceFactory
     */
    <M> ReplayKeyBuilder<K, M> newKeyBuilder();

    ReplayDecoder getReplayDecoder();

    ReplayDatasource cloneDatasource();

    List<DatasourceInfoSupplier> getDatasourceInfoSuppliers();

    void checkout(DatasourceInfo datasourceInfo);
}
