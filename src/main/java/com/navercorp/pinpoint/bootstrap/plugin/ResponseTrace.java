/*
 * Declares a traced response that takes header writes only.
 */
package com.navercorp.pinpoint.bootstrap.plugin;

public interface ResponseTrace {

    void setHeader(String name, String value);
}
