package com.navercorp.pinpoint.bootstrap.microservice;

/**
 * Loads a class by name without throwing.
 */
public class ClassLoadUtils {

    /**
     * A null loader falls back to the loader of this library; returns null when the class cannot
     * be loaded.
     */
    public static Class<?> loadClass(ClassLoader classLoader, String className) {
        try {
            // Passing true runs static initializers, and an Error thrown there is also caught and
            // turned into null.
            return Class.forName(className, true, classLoader != null ? classLoader : ClassLoadUtils.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }
}
