package com.navercorp.pinpoint.bootstrap.instrument.matcher;

/**
 * Factory for class matchers.
 */
public final class Matchers {

    private Matchers() {
    }

    /**
     * Returns a matcher for exactly the given class name.
     */
    public static Matcher newClassNameMatcher(String className) {
        // There is no null check, so a null name gives a matcher whose pattern is null.
        return new ClassNameMatcher(className);
    }

    /**
     * Matches one class by its exact name, which is also its pattern.
     */
    static final class ClassNameMatcher implements ClassMatcher {
        private final String className;

        ClassNameMatcher(String className) {
            this.className = className;
        }

        @Override
        public String getPattern() {
            return className;
        }
    }
}
