package com.navercorp.pinpoint.bootstrap.repeater;

import java.lang.reflect.Method;

/**
 * A resolved intercepted method: its api text ("className:methodName"), parameter types, the method
 * itself and whether recording skips it.
 */
public class MethodInfo {
    private final String api;
    private final Class[] argTypes;
    private final Method method;
    private final boolean skip;

    public MethodInfo(String api, Class[] argTypes, Method method, boolean skip) {
        this.api = api;
        // Arrays are kept and returned as they are, not copied, so callers of getArgTypes share
        // the same array.
        this.argTypes = argTypes;
        this.method = method;
        this.skip = skip;
    }

    public String getApi() {
        return api;
    }

    public Class[] getArgTypes() {
        return argTypes;
    }

    public boolean isSkip() {
        return skip;
    }
}
