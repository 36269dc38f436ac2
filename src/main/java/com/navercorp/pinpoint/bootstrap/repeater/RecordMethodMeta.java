/*
 * Holder with final fields pairing a MethodInfo with a call's argument array and return type name;
 * the array is stored as passed, not copied.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

public class RecordMethodMeta {
    private final MethodInfo methodInfo;
    private final Object[] args;
    private final String returnType;

    public RecordMethodMeta(MethodInfo methodInfo, Object[] args, String returnType) {
        this.methodInfo = methodInfo;
        this.args = args;
        this.returnType = returnType;
    }

    public String getReturnType() {
        return returnType;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public Object[] getArgs() {
        return args;
    }
}
