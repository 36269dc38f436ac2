/*
 * Decides for each reflected method whether it is skipped; NON_SKIP_METHOD_FILTER never skips any
 * method.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import java.lang.reflect.Method;

public interface SkipMethodFilter {

    boolean skip(Method method);

    SkipMethodFilter NON_SKIP_METHOD_FILTER = new SkipMethodFilter() {
        @Override
        public boolean skip(Method method) {
            return false;
        }
    };
}
