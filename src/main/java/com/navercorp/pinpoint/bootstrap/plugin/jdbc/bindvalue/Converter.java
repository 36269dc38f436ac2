/*
 * Declares one operation that turns an argument array into a string.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc.bindvalue;

public interface Converter {
    String convert(Object[] args);
}
