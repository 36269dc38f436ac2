/*
 * Finds the recorded ReplayEvent for the current call during a replay, trying sources in a fixed
 * order. It first looks for an exact key match in the ReplayData held by the trace's
 * ReplayCallContext, then for a fuzzy match on the key builder's meta if fuzzy search is on, then
 * asks the ReplayDatasource. Each event found passes through tryThrowServiceThrowable, which
 * records the source and may throw the event's recorded throwable, and is tagged with its
 * ReplayDataFrom only if nothing was thrown. When every source misses, the miss is logged,
 * reported to the call context and handed to YitRepeater.throwReplayException.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import com.navercorp.pinpoint.bootstrap.context.SpanEventRecorder;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayCallContext;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayData;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayDataFrom;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayDatasource;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayEvent;
import com.navercorp.pinpoint.bootstrap.context.replay.ReplayKeyBuilder;
import com.navercorp.pinpoint.bootstrap.interceptor.replay.ThrowThrowable;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.buffer.ThreadLocalStringBuilder;
import com.navercorp.pinpoint.common.replay.ReplayResultConstants;
import com.navercorp.pinpoint.common.replay.TaskResult;
import com.navercorp.pinpoint.common.trace.AnnotationKey;

import java.util.Map;

public class ReplayEventGetter {

    /**
     * Shared recorder that writes the source tag as a span event attribute; the throwing path also
     * uses it, whatever recorder is configured.
     */
    final static private DataFromRecorder DEFAULT_DATA_FROM_RECORDER = new DefaultDataFromRecorder();

    final static private PLogger LOGGER = PLoggerFactory.getLogger(ReplayEventGetter.class);
    final static private boolean DEBUG = LOGGER.isDebugEnabled();

    /**
     * Source tags passed to the DataFromRecorder, one for each place an event can come from; the
     * two datasource tags tell apart absent ReplayData and ReplayData that lacked the key.
     */
    final static private String EVENT_FROM_REPLAYDATA_CACHE = "Root Cache ReplayData";
    final static private String EVENT_FROM_REPLAYDATA_FUZZY_CACHE = "Root Cache Fuzzy Search From ReplayData";
    final static private String EVENT_FROM_DATASOURCE_REPLAYDATA_NULL = "ReplayDatasource Event [ReplayData(null)]";
    final static private String EVENT_FROM_DATASOURCE_REPLAYDATA_NOT_FOUND = "ReplayDatasource Event [ReplayData(can not found event)]";

    final Trace trace;
    final ReplayDatasource replayDatasource;
    final ReplayKeyBuilder keyBuilder;

    /**
     * Defaults to DefaultDataFromRecorder, and fuzzy search is on unless setGetFuzzy(false) is
     * called; both setters return this for chaining.
     */
    DataFromRecorder dataFromRecorder = DEFAULT_DATA_FROM_RECORDER;
    boolean getFuzzy = true;

    public ReplayEventGetter(Trace trace, ReplayDatasource replayDatasource, ReplayKeyBuilder keyBuilder) {
        this.trace = trace;
        this.replayDatasource = replayDatasource;
        this.keyBuilder = keyBuilder;
    }

    public ReplayEventGetter setGetFuzzy(boolean getFuzzy) {
        this.getFuzzy = getFuzzy;
        return this;
    }

    public ReplayEventGetter setDataFromRecorder(DataFromRecorder dataFromRecorder) {
        this.dataFromRecorder = dataFromRecorder;
        return this;
    }

    public ReplayEvent getReplayEvent() throws ThrowThrowable {

        // The key is built once and used for both the exact ReplayData lookup and the datasource
        // lookup, so both sources see the same key.
        final Object key = keyBuilder.buildKey();

        // Null when the span has no ReplayCallContext; the cache lookups then return null and only
        // the datasource can supply the event.
        final ReplayData replayData = getReplayData();

        ReplayEvent event = getFromReplayData(replayData, key);

        // Fuzzy search runs only after an exact miss, and the datasource only after both miss, so
        // an exact cached hit always wins.
        if(event == null && getFuzzy) {
            // search for fuzzy condition
            event = searchByFuzzy(replayData);
        }

        if(event == null) {
            event = getFromDatasource(replayData, key);
        }

        if(event == null) {

            String txIdAtSpanId = YitRepeater.buildTxIdAtSpanId(replayData);
            final String metaInfo = YitRepeater.metaInfo(keyBuilder);
            final String info = ThreadLocalStringBuilder.defaultToString(
                    "can not found ReplayEvent from ReplayData(",
                    txIdAtSpanId,
                    ") or ReplayDatasource(", replayDatasource.datasourceInfo(), "), metaInfo(", metaInfo, ") txId=(", trace.getTraceId().getTransactionId(), ") spanId(", Long.toString(trace.getTraceId().getSpanId()) ,")");

            // The full ReplayData meta JSON is logged only at debug level and only when ReplayData
            // exists; otherwise the shorter line is logged at info.
            if(DEBUG && replayData != null) {
                LOGGER.debug(info + "   replayData : \n" + replayData.allMetaJson());
            } else {
                LOGGER.info(info);
            }

            // The reported JSON map gets a msg that leaves out the metaInfo text included in the
            // logged line.
            final Map jsonInfo = YitRepeater.metaJsonMap(keyBuilder);
            jsonInfo.put("msg", ThreadLocalStringBuilder.defaultToString(
                    "can not found ReplayEvent from ReplayData(", txIdAtSpanId, ") or ReplayDatasource(", replayDatasource.datasourceInfo(), ") txId=(", trace.getTraceId().getTransactionId(), ") spanId(", Long.toString(trace.getTraceId().getSpanId()) ,")")
            );

            throwCanNotFoundReplayEvent(info, jsonInfo);
        }

        return event;
    }

    private ReplayCallContext getReplayCallContext() {
        SpanRecorder spanRecorder = trace.getSpanRecorder();
        return spanRecorder.getReplayCallContext();
    }

    private ReplayData getReplayData() {
        final ReplayCallContext replayCallContext = getReplayCallContext();

        if(replayCallContext == null) {
            return null;
        }

        return replayCallContext.getReplayData();
    }

    private ReplayEvent getFromReplayData(ReplayData replayData, Object key) {
        if(replayData == null) {
            return null;
        }

        // Exact lookup by the built key; a miss returns null so the caller falls through to the
        // next source.
        ReplayEvent event = replayData.getEventDatas(key);

        if(event == null) {
            return null;
        }

        tryThrowServiceThrowable(event, EVENT_FROM_REPLAYDATA_CACHE);

        event.setReplayDataFrom(ReplayDataFrom.ROOT_CACHE_REPLAY_DATA);
        return event;
    }

    private ReplayEvent searchByFuzzy(ReplayData replayData) {
        if(replayData == null) {
            return null;
        }

        ReplayEvent event = replayData.searchByFuzzy(keyBuilder.getMeta());

        if(event == null) {
            return null;
        }

        // A fuzzy hit is still reported to the call context as a FUZZY_SEARCH_REPORT failure and
        // logged as a warning, naming the exact meta, the matched meta and the chosen event id.
        // The call context exists here because replayData was obtained from it.
        final String msg = String.format("can not found data from ReplayData(%s) by accurate metaInfo(%s)  txId=(%s) spanId(%s), search data for fuzzy metaInfo(%s) eventId(%s)",
                YitRepeater.buildTxIdAtSpanId(replayData.getTxId(), replayData.getSpanId()),
                YitRepeater.metaInfo(keyBuilder),
                trace.getTraceId().getTransactionId(),
                trace.getTraceId().getSpanId(),
                YitRepeater.metaInfo(keyBuilder, event.getMeta(), event.getDataType()),
                event.getId());

        getReplayCallContext().replayReport(TaskResult.newFail(ReplayResultConstants.MsgType.FUZZY_SEARCH_REPORT, msg));

        LOGGER.warn(msg);

        tryThrowServiceThrowable(event, EVENT_FROM_REPLAYDATA_FUZZY_CACHE);

        event.setReplayDataFrom(ReplayDataFrom.ROOT_CACHE_FUZZY_REPLAY_DATA);
        return event;
    }

    private ReplayEvent getFromDatasource(ReplayData replayData, Object key) {
        ReplayEvent event = null;

        // An UnsupportedOperationException, whether thrown directly or as the cause of another
        // RuntimeException, is treated as a miss; any other RuntimeException propagates out of
        // getReplayEvent.
        try {
            event = replayDatasource.getEventResult(key);
        } catch (UnsupportedOperationException throwable) {
            LOGGER.warn("get event result from datasource error UnsupportedOperationException:{}", throwable.getMessage());
            return null;
        } catch (RuntimeException throwable) {
            // unsupported operation wrapped in another runtime exception
            if (throwable.getCause() instanceof UnsupportedOperationException) {
                LOGGER.warn("get event result from datasource error UnsupportedOperationException:{}", throwable.getCause().getMessage());
                return null;
            }
            throw throwable;
        }

        if (event == null) {
            return null;
        }

        if (DEBUG) {

            final String msg = String.format("can not found ReplayEvent from ReplayData(%s) get from datasource, metaInfo(%s) txId=(%s) spanId(%s)  replayData metas : %s",
                    YitRepeater.buildTxIdAtSpanId(replayData),
                    YitRepeater.metaInfo(keyBuilder),
                    trace.getTraceId().getTransactionId(),
                    trace.getTraceId().getSpanId(),
                    replayData == null ? "null" : replayData.allMetaJson()
            );

            LOGGER.debug(msg);
        }

        // The source tag shows whether the datasource was used because there was no ReplayData at
        // all or because the ReplayData lacked the key.
        tryThrowServiceThrowable(event, replayData == null ? EVENT_FROM_DATASOURCE_REPLAYDATA_NULL : EVENT_FROM_DATASOURCE_REPLAYDATA_NOT_FOUND);

        event.setReplayDataFrom(ReplayDataFrom.SEARCH_REPLAY_DATASOURCE);
        return event;
    }

    /**
     * The source is recorded before anything can be thrown, so a replayed exception still carries
     * its source; setReplayDataFrom in the callers runs only when this returns normally.
     */
    private void tryThrowServiceThrowable(ReplayEvent event, String dataFrom) {
        // records where the data came from, reports the recorded throwable and rethrows it if present

        try {
            dataFromRecorder.recordDataFrom(trace, dataFrom);

            Object throwableObj = event.getThrowableObj();
            reportThrowServiceThrowable(throwableObj, dataFrom);

            YitRepeater.tryThrow(throwableObj);

        } catch (ThrowThrowable throwThrowable) {
            // On the throwing path the source is written again through the default recorder, so
            // the current span event gets the attribute even when a custom DataFromRecorder is
            // set.
            DEFAULT_DATA_FROM_RECORDER.recordDataFrom(trace, dataFrom);

            throw throwThrowable;
        }
    }

    /**
     * Reports only when the event carries a throwable object and a call context exists; a
     * Throwable contributes its message, and any other object contributes only its class name.
     */
    private void reportThrowServiceThrowable(Object throwableObj, String dataFrom) {
        if(throwableObj == null) {
            return;
        }

        String msg = null;
        if(throwableObj instanceof Throwable) {
            msg = ThreadLocalStringBuilder.defaultToString("data from : ", dataFrom, " ", ((Throwable) throwableObj).getMessage());
        } else {
            msg = ThreadLocalStringBuilder.defaultToString("data from : ", dataFrom, " ", "class(", throwableObj.getClass().getName(), ") is not instanceof Throwable");
        }

        ReplayCallContext replayCallContext = getReplayCallContext();
        if(replayCallContext == null) {
            return;
        }
        replayCallContext.replayReport(TaskResult.newFail(ReplayResultConstants.MsgType.FAIL_EVENT_THROW_EXPECT_SERVICE_EXCEPTION, msg));
    }

    /**
     * Reports the miss with the JSON map as its payload, then passes the logged text to
     * YitRepeater.throwReplayException with the same message type.
     */
    private void throwCanNotFoundReplayEvent(String info, Map jsonInfo) {
        ReplayCallContext replayCallContext = getReplayCallContext();
        if(replayCallContext == null) {
            return;
        }
        replayCallContext.replayReport(TaskResult.newFail(ReplayResultConstants.MsgType.FAIL_CAN_NOT_FOUND_REPLAY_EVENT, jsonInfo));
        YitRepeater.throwReplayException(info, ReplayResultConstants.MsgType.FAIL_CAN_NOT_FOUND_REPLAY_EVENT);
    }

    /**
     * Writes the source tag as the YIT_REPLAY_DATA_FROM attribute on the trace's current span
     * event recorder.
     */
    public static class DefaultDataFromRecorder implements DataFromRecorder {

        @Override
        public void recordDataFrom(Trace trace, String msg) {
            SpanEventRecorder spanEventRecorder = trace.currentSpanEventRecorder();
            spanEventRecorder.recordAttribute(AnnotationKey.YIT_REPLAY_DATA_FROM, msg);
        }
    }
}
