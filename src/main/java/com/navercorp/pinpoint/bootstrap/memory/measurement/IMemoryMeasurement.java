/*
 * Contract for a memory source: it takes a sample, names itself, and turns a sample into a
 * warning.
 */
package com.navercorp.pinpoint.bootstrap.memory.measurement;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

public interface IMemoryMeasurement {

	MemoryUsage measure();
	
	String getName();

	MemoryWarning record(final MemoryUsage memoryUsage);
}
