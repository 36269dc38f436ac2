/*
 * Registers per-class transformation callbacks with one InstrumentContext. transform builds a
 * class-name matcher from the given name and passes it, with the callback, to the context's
 * on-the-fly transformer registration. getInstrumentContext returns that same context, and the
 * constructor rejects null so both methods can use it unguarded.
 */
package com.navercorp.pinpoint.bootstrap.instrument.transformer;

import com.navercorp.pinpoint.bootstrap.instrument.InstrumentContext;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.Matcher;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.Matchers;

public class OnTheFlyTransformTemplate implements TransformOperations {

    private final InstrumentContext instrumentContext;

    public OnTheFlyTransformTemplate(InstrumentContext instrumentContext) {
        if (instrumentContext == null) {
            throw new NullPointerException("InstrumentContext must not be null");
        }
        this.instrumentContext = instrumentContext;
    }

    @Override
    public void transform(String className, TransformCallback callback) {
        Matcher matcher = Matchers.newClassNameMatcher(className);

        this.instrumentContext.addOnTheFlyClassFileTransformer(matcher, callback);
    }


    @Override
    public InstrumentContext getInstrumentContext() {
        return instrumentContext;
    }
}
