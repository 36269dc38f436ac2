/*
 * Declares a getter and setter that attach one such field to another object.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

public interface MetricStatIntelligencerField {

    MetricStatIntelligencerField getMetricStatIntelligencerField();

    void setMetricStatIntelligencerField(MetricStatIntelligencerField metricStatIntelligencerField);
}
