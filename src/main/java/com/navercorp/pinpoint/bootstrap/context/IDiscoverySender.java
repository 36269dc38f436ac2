/*
 * Contract to trigger a discovery send right away, or to stop sending.
 */
package com.navercorp.pinpoint.bootstrap.context;

public interface IDiscoverySender {

    void sendNow();

    void stop();
}
