/*
 * Tests that the container ignores classes outside a web container. It keeps the loader seen with
 * the first web-container class and builds a child loader over the configured boot jars. Class
 * names are passed in internal slash form.
 */
package com.navercorp.pinpoint.bootstrap.arms;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class WebAppClassloaderContainerTest {

    @Test
    public void firstWebContainerClassStoresItsLoaderAndABootJarChild() throws Exception {
        File bootJar = new File("boot.jar");
        WebAppClassloaderContainer.setBootJars(Collections.singletonList(bootJar.getPath()));
        ClassLoader appLoader = new URLClassLoader(new URL[0]);

        // A class that is not a web-container entry point leaves the loader unset.
        WebAppClassloaderContainer.recordClassLoader("com/example/Other", appLoader);
        assertNull(WebAppClassloaderContainer.getLoader());

        WebAppClassloaderContainer.recordClassLoader("org/apache/catalina/core/StandardContext", appLoader);
        // A second web-container class with a different loader must not replace the loader
        // recorded first.
        WebAppClassloaderContainer.recordClassLoader("org/eclipse/jetty/server/Server", new URLClassLoader(new URL[0]));

        assertSame(appLoader, WebAppClassloaderContainer.getLoader());
        URLClassLoader child = (URLClassLoader) WebAppClassloaderContainer.getChildLoader();
        assertSame(appLoader, child.getParent());
        // The child's only URL is the boot jar, converted from the same path that was given to
        // setBootJars.
        assertArrayEquals(new URL[]{bootJar.toURI().toURL()}, child.getURLs());
    }
}
