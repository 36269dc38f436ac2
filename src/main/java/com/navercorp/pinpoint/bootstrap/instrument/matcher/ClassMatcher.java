package com.navercorp.pinpoint.bootstrap.instrument.matcher;

/**
 * A matcher described by one pattern string.
 */
public interface ClassMatcher extends Matcher {
    /**
     * For a ClassNameMatcher, this is the exact class name it was built with.
     */
    String getPattern();
}
