/*
 * Hands out a per-thread Random on any runtime. A static initializer checks once, by class name,
 * whether ThreadLocalRandom exists; current() then returns it, or otherwise a Random kept in a
 * ThreadLocal with one instance created per thread on first use.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import java.util.concurrent.ThreadLocalRandom;

import java.util.Random;

/**
 * 用于兼容Java6的实现方式
 */
public final class Java6CompatibleThreadLocalRandom {

    private static final String THREAD_LOCAL_RANDOM_CLASS_NAME = "java.util.concurrent.ThreadLocalRandom";

    /**
     * Set false only if the class lookup fails; it is decided once, when this class is
     * initialized.
     */
    static boolean threadLocalRandomPresent = true;
    private static final ThreadLocal<Random> threadLocal;

    static {
        try {
            Class.forName(THREAD_LOCAL_RANDOM_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            threadLocalRandomPresent = false;
        }

        threadLocal = new ThreadLocal<Random>() {
            @Override
            protected Random initialValue() {
                return new Random();
            }
        };
    }

    public static Random current() {
        if (threadLocalRandomPresent) {
            return ThreadLocalRandomAccessor.getCurrentThreadLocalRandom();
        } else {
            return threadLocal.get();
        }
    }

    /**
     * Keeps the only reference to ThreadLocalRandom inside this nested class, which the JVM loads
     * only when current() takes the present branch. A runtime without that class therefore never
     * has to resolve it.
     */
    private static class ThreadLocalRandomAccessor {
        private static Random getCurrentThreadLocalRandom() {
            return ThreadLocalRandom.current();
        }
    }

    private Java6CompatibleThreadLocalRandom() {
    }
}
