/*
 * Captures the classloader of the first class whose internal name falls under one of several web
 * container or reactive web package prefixes, and builds a URLClassLoader over the boot jar paths
 * with that loader as its parent. setBootJars must be called before any matching recordClassLoader
 * call, because recording reads the list's size. Later matches are ignored because the
 * AtomicBoolean flips only once.
 */
package com.navercorp.pinpoint.bootstrap.arms;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores the first web container classloader encountered
 * and a child loader over the boot jars
 */
public class WebAppClassloaderContainer {
    /**
     * Whether the classloader has already been stored
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * boot jar package list
     */
    private static List<String> bootJars;
    /**
     * App's ClassLoader
     */
    private static ClassLoader appLoader = null;

    private static ClassLoader childLoader = null;

    private static boolean isWebContainerClass(String classInternalName) {
        // Internal names use slashes, so org/apache/catalina/core/StandardContext matches the
        // first prefix.
        return classInternalName.startsWith("org/apache/catalina/core")
                || classInternalName.startsWith("org/eclipse/jetty/server")
                || classInternalName.startsWith("weblogic/servlet")
                || classInternalName.startsWith("io/undertow/servlet")
                || classInternalName.startsWith("org/springframework/cloud/gateway")
                || classInternalName.startsWith("org/springframework/web/reactive");
    }

    private static boolean compareAndSet(boolean expect, boolean update) {
        return loaded.compareAndSet(expect, update);
    }

    public static void recordClassLoader(String classInternalName, ClassLoader classLoader) {
        if (isWebContainerClass(classInternalName)) {
            // Only the first caller to flip the flag builds the loaders. The flag is set before
            // appLoader and childLoader are assigned, so other threads may still read null from
            // the getters for a moment.
            if (compareAndSet(false, true)) {
                int size = bootJars.size();
                URL[] urls = new URL[size];
                for (int i = 0; i < size; i++) {
                    try {
                        urls[i] = new File(bootJars.get(i)).toURI().toURL();
                    } catch (MalformedURLException ignored) {
                    }
                }

                // A URLClassLoader asks its parent first, so lookups go to the container loader
                // and fall back to the boot jar URLs.
                ClassLoader child = new URLClassLoader(urls, classLoader);
                appLoader = classLoader;
                childLoader = child;
            }
        }
    }

    public static void setBootJars(List<String> bootJars) {
        WebAppClassloaderContainer.bootJars = bootJars;
    }

    public static List<String> getBootJars() {
        return bootJars;
    }

    public static ClassLoader getLoader() {
        return appLoader;
    }

    public static ClassLoader getChildLoader() {
        return childLoader;
    }

}
