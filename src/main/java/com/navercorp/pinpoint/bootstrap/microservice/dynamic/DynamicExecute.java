/*
 * Static registry that passes one DynamicStatus to every registered invoker, in the order they
 * were added; null invokers are ignored.
 */
package com.navercorp.pinpoint.bootstrap.microservice.dynamic;

import java.util.ArrayList;
import java.util.List;

public class DynamicExecute {

    private static List<DynamicStatusInvoker> invokers = new ArrayList<>();

    public static void addDynamicStatusInvoker(DynamicStatusInvoker invoker) {
        if (invoker != null) {
            invokers.add(invoker);
        }
    }

    public static void execute(DynamicStatus status) {
        // An exception thrown by one invoker ends the loop, so invokers added after it do not run.
        for (DynamicStatusInvoker invoker : invokers) {
            invoker.invoke(status);
        }
    }
}
