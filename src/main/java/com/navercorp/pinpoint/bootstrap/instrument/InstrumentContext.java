/*
 * Plug-ins pass a matcher, such as one from Matchers.newClassNameMatcher, with the callback to
 * apply to matching classes.
 */
package com.navercorp.pinpoint.bootstrap.instrument;

import com.navercorp.pinpoint.bootstrap.instrument.matcher.Matcher;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformCallback;

/**
 * Instrumentation services the agent offers to plug-ins.
 */
public interface InstrumentContext {

    void addOnTheFlyClassFileTransformer(Matcher matcher, TransformCallback transformCallback);
}
