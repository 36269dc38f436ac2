/*
 * Converts stored meta and body values to a target type, where a null type means a generic call,
 * and merges one body into another.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import java.lang.reflect.Type;

public interface ReplayDecoder {

    /**
     * @param returnType 返回类型;如果等于Null,则说明为泛化调用;
     */
    public Object convertMetaValue(Object data,Type returnType);

    /**
     * @param returnType 返回类型;如果等于Null,则说明为泛化调用;
     */
    public  Object convertBodyValue(Object data, Type returnType);

    public  void mergeByBody(Object o, Object o2);
}
