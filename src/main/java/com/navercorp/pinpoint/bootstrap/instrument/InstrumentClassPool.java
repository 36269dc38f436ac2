/*
 * Declares a pool that builds instrumentable classes from a loader, an internal name and class
 * bytes, checks whether a class is present, extends the bootstrap class path and prints class
 * content.
 */
package com.navercorp.pinpoint.bootstrap.instrument;

import java.util.Set;

public interface InstrumentClassPool {

    InstrumentClass getClass(InstrumentContext instrumentContext, final ClassLoader classLoader, final String internalName, final byte[] classFileBuffer) throws NotFoundInstrumentException;

    boolean hasClass(final ClassLoader classLoader, final String javassistClassName);

    void appendToBootstrapClassPath(String agentBootstrapJarPath);

    void printContent(String clazzName, Set<String> javassistClazzNameSet) throws Throwable;
}
