package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

/**
 * Behavior types to be implemented by a memory warning sender.
 */
public interface IMemoryWarningSender {

	/**
	 * Offers the given report for communication with concrete server over the wire.
	 *
	 * @param report
	 *            request communication with server with given memory warning.
	 * @return <code>true</code> if the report had invoked a thread to deliver it (so a call to receiver is pending),
	 *         <code>false</code> o.w
	 */
	boolean offer(MemoryWarning report);

}
