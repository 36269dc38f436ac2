/*
 * Declares ReplayReporter, an interface with no methods.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

public interface ReplayReporter {

}
