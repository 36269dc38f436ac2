/*
 * Mutable holder for a single api string, set through the constructor or the setter.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

public class CallApi {
    private String api;

    public CallApi(String api) {
        this.api = api;
    }

    public CallApi() {
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
