/*
 * Matches classes by a regular expression string that is stored unchanged, and equality, hashing
 * and both accessors all use that one string.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher;

public class DefaultClassRegexMatcher implements ClassRegexMatcher {
    private final String classRegx;

    /**
     * Null is rejected here, so classRegx is never null after construction.
     */
    public DefaultClassRegexMatcher(String classRegx) {
        if (classRegx == null) {
            throw new NullPointerException("classRegx must not be null");
        }
        this.classRegx = classRegx;
    }


    @Override
    public String getClassRegex() {
        return classRegx;
    }

    /**
     * Returns the same string as getClassRegex, and being final, no subclass can make the two
     * differ.
     */
    @Override
    public final String getPattern() {
        return classRegx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultClassRegexMatcher that = (DefaultClassRegexMatcher) o;

        return classRegx != null ? classRegx.equals(that.classRegx) : that.classRegx == null;

    }

    @Override
    public int hashCode() {
        return classRegx != null ? classRegx.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DefaultClassRegexMatcher{" +
                "classRegx='" + classRegx + '\'' +
                '}';
    }
}
