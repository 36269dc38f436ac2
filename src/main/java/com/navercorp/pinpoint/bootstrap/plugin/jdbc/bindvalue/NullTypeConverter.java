/*
 * Renders every argument array, including an empty one, as the text null.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc.bindvalue;

public class NullTypeConverter implements Converter {
    @Override
    public String convert(Object[] args) {
        return "null";
    }
}
