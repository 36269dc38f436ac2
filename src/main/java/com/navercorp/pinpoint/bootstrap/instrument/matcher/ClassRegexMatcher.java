/*
 * A class matcher that also exposes its class regular expression string.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher;

public interface ClassRegexMatcher extends ClassMatcher {
	String getClassRegex();
}
