package com.navercorp.pinpoint.bootstrap.memory.condition;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;

/**
 * Condition on memory usage samples that decides when a memory event is fired.
 */
public interface MemoryEventCondition {

	/**
	 * Feeds one sample and returns whether it met the condition.
	 */
	boolean incrementCounter(MemoryUsage currentMemoryUsage);

	boolean trigger();

	/**
	 * The event reported when trigger() holds.
	 */
	MemoryEventType warning();
}
