/*
 * Immutable pair of a short code and a name that marks the service type of a span; two constants
 * are predefined.
 */
package com.navercorp.pinpoint.common.trace;

/**
 * A service type recorded on spans: a numeric code and a name.
 */
public class ServiceType {

    public static final ServiceType UNKNOWN_DB = new ServiceType((short) 2050, "UNKNOWN_DB");

    public static final ServiceType YIT_REPLAY = new ServiceType((short) 9950, "YIT_REPLAY");

    private final short code;

    private final String name;

    public ServiceType(short code, String name) {
        this.code = code;
        this.name = name;
    }

    public short getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Prints only the name, so two instances with different codes but the same name look alike.
     * Equality is by identity, so lookups by value should use getCode.
     */
    @Override
    public String toString() {
        return name;
    }
}
