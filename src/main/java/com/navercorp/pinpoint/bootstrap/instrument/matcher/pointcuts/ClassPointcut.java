/*
 * Pairs a pattern string with a flag saying whether it is a regular expression, and compiles the
 * pattern only when it is asked for.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts;

import java.util.regex.Pattern;

public class ClassPointcut extends Pointcut {
	private boolean isRegex;
	private Pattern regex;

	public ClassPointcut() {
	}

	public ClassPointcut(final String pattern, final boolean isRegex) {
		super(pattern);
		this.isRegex = isRegex;
	}

	public final boolean isRegex() {
		return isRegex;
	}

	/**
	 * Compiles on the first call and caches the result, whatever isRegex says.
	 */
	public final Pattern regex() {
		if(regex == null)
			regex = Pattern.compile(this.pattern());
		return regex;
	}

	@Override
	public final String toString() {
		return "{pattern:" + this.pattern() + ",isRegex:" + isRegex + "}";
	}
	
}
