/*
 * Method filter that accepts an instrumented method when its name equals one of the names given at
 * construction. Only the name is compared, so every overload of a listed method matches.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.bootstrap.instrument.InstrumentMethod;
import com.navercorp.pinpoint.bootstrap.instrument.MethodFilter;

import java.util.Arrays;
import java.util.List;

public class MethodFilterImpl implements MethodFilter {

    private List<String> methodsName;

    public MethodFilterImpl(String... methodsName) {
        this.methodsName = Arrays.asList(methodsName);
    }

    @Override public boolean accept(InstrumentMethod method) {
        String methodName = method.getName();
        return methodsName.contains(methodName);
    }
}
