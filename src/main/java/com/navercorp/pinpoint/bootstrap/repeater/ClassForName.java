/*
 * Resolves a class from its name, with the caller choosing how it is loaded.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

public interface ClassForName {
    Class forName(String className) throws ClassNotFoundException;
}
