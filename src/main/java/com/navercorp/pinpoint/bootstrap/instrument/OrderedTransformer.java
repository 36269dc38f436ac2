/*
 * Declares the integer order value that a transformer reports.
 */
package com.navercorp.pinpoint.bootstrap.instrument;

public interface OrderedTransformer {
	int order();
}
