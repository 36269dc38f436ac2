package com.navercorp.pinpoint.bootstrap.context;

/**
 * Describes an instrumented method; supplied by the agent.
 */
public interface MethodDescriptor {

    int getApiId();

    String getClassName();

    String getMethodName();

    String getFullName();

    /**
     * Canonical type names, e.g. "int" or "java.lang.String[]".
     */
    String[] getParameterTypes();

    String[] getParameterVariableName();
}
