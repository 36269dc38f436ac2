/*
 * Creates URL class loaders from URLs and a parent; one overload also takes a LibClass.
 */
package com.navercorp.pinpoint.bootstrap.classloader;

import java.net.URL;
import java.net.URLClassLoader;

interface InnerPinpointClassLoaderFactory {
    URLClassLoader createURLClassLoader(URL[] urls, ClassLoader parent);

    URLClassLoader createURLClassLoader(URL[] urls, ClassLoader parent, LibClass pathEnum);
}
