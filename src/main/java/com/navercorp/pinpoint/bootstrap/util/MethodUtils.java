/*
 * Reduces a signature to its bare method name: the text before the first "(", then after the last
 * "." in that prefix.
 */
package com.navercorp.pinpoint.bootstrap.util;

public class MethodUtils {

    public static String cleanMethod(String fqn) {
        int index = fqn.indexOf("(");
        // "a.b.C.run(int)" gives "run"; input with no "(" or starting with "(" comes back
        // unchanged.
        if (index > 0) {
            String qualifiedName = fqn.substring(0, index);
            index = qualifiedName.lastIndexOf(".");
            if (index > 0) {
                return qualifiedName.substring(index + 1);
            }
            return qualifiedName;
        }

        return fqn;
    }

}
