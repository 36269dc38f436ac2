package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts;

/**
 * Base of the pointcuts: a pattern string; pointcuts of the same class with equal patterns are
 * equal.
 */
public class Pointcut {
	private String pattern;

	/**
	 * Leaves pattern null, which equals, hashCode and toString all accept.
	 */
	public Pointcut() {
	}

	public Pointcut(final String pattern) {
		this.pattern = pattern;
	}

	public final String pattern() {
		return pattern;
	}

	@Override
	public String toString() {
		return "{pattern:" + pattern + "}";
	}

	@Override
	public int hashCode() {
		return (pattern == null) ? 0 : pattern.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so a MethodPointcut never equals a plain Pointcut
		// with the same pattern.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Pointcut other = (Pointcut) obj;
		return (pattern == null) ? other.pattern == null : pattern.equals(other.pattern);
	}
}
