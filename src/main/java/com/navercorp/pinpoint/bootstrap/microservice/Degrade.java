/*
 * Callback that receives the shared degrade context whenever it is invoked.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

public interface Degrade {
    void invoke(DegradeContext degradeContext);
}
