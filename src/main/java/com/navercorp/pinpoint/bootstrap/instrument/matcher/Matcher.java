package com.navercorp.pinpoint.bootstrap.instrument.matcher;

/**
 * Marker for the rules that pick the classes a transformer applies to.
 */
public interface Matcher {
}
