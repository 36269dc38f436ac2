/*
 * Describes a recorded call through setters for its kind, API, arguments with declared types,
 * return type and application.
 */
package com.navercorp.pinpoint.bootstrap.context;

public interface RecorderMeta {

    public void setDataType(short dataType);

    public void setApi(String api);

    public void setArgs(Class<?>[] parameterTypes, Object... args);

    public void setReturnType(String returnType);

    public void setAppName(String appName);
}
