package com.navercorp.pinpoint.bootstrap.context.replay;

import java.util.List;

/**
 * One recorded call: api, argument types and values, result or throwable, and where it came from.
 */
public interface ReplayEvent<M> {

    void setReplayDataFrom(ReplayDataFrom replayDataFrom);

    ReplayDataFrom getReplayDataFrom();

    int getId();

    /**
     * 返回类型,其实为了处理异常状况;
     * {@link com.navercorp.pinpoint.common.replay.RecordDataType}
     */
    short getDataType();

    /**
     * 数据源中保存的meta值:AUT_CLASS_NAME#API_NAME
     */
    String getApi();

    /**
     * 数据源中保存的META_TYPE 调用方法参数类型列表;
     * META_TYPE @ ['int','org.test.Person']
     */
    String[] getArgTypes();
    /**
     * 调用方法的参数列表;
     * BODY @ Object 转为json
     */
    Object[] getArgs();

    List getArgBaseDatas();

    /**
     * 处理方法执证后的返回结果;
     * BODY @ Object 转为json
     */
    Object getApiResult();

    String getReturnType();

    /**
     * 处理方法执证后的异常;
     * BODY @ Object 转为json
     */
    Object getThrowableObj();

    M getMeta();
}
