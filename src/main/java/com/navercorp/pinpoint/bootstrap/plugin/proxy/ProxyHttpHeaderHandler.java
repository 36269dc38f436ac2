/*
 * Reads a string by name and removes an entry by name.
 */
package com.navercorp.pinpoint.bootstrap.plugin.proxy;

public interface ProxyHttpHeaderHandler {

    String read(String name);
    
    void remove(String name);
}
