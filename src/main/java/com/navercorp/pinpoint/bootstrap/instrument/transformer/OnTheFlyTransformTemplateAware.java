/*
 * Contract for objects that are handed an OnTheFlyTransformTemplate through a single setter.
 */
package com.navercorp.pinpoint.bootstrap.instrument.transformer;

@Plugin
public interface OnTheFlyTransformTemplateAware {
    void setTransformTemplate(OnTheFlyTransformTemplate transformTemplate);
}
