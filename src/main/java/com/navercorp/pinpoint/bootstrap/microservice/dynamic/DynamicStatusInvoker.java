/*
 * Callback that DynamicExecute.execute calls with the status it is given.
 */
package com.navercorp.pinpoint.bootstrap.microservice.dynamic;

public interface DynamicStatusInvoker {

    void invoke(DynamicStatus status);
}
