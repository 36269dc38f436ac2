/*
 * Declares header access on a traced request: read one header, set one, or enumerate all names.
 */
package com.navercorp.pinpoint.bootstrap.plugin;

import java.util.Enumeration;

public interface RequestTrace {

    String getHeader(String name);

    void setHeader(String name, String value);

    Enumeration getHeaderNames();
}
