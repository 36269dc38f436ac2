/*
 * Recording context for the current thread: hands out the next record page, reports whether a
 * result is already recorded for an API index and reason, and exposes the record data config.
 */
package com.navercorp.pinpoint.bootstrap.context.recorder;

import com.navercorp.pinpoint.bootstrap.config.RecordDataConfig;

public interface RecorderContext {
    public static final String PARENT_NO_RECORD = "0";
    public static final String RECORD_TRUE = "1";
    public static final String RECORD_FALSE = "2";

    /**
     * 生成recordPage,如果当前中线程没有填充值,则先生成recordPage,然后再返回;
     */
    String nextRecordPage(boolean addRecord);

    /**
     * 线程上下文中是否记录了当前的记录结果
     */
    boolean isRecordResult(long apiIndex, String reason);

    RecordDataConfig getRecordDataConfig();
}
