/*
 * Declares how transformation descriptors are registered, with chaining, and how each descriptor
 * is checked for sampling.
 */
package com.navercorp.pinpoint.bootstrap.util;

import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.TransformationDescriptor;

public interface ISamplingManager {

	ISamplingManager register(TransformationDescriptor descriptor);

	boolean shouldSample(TransformationDescriptor descriptor);
}
