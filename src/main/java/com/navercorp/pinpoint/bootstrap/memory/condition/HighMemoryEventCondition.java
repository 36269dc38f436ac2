package com.navercorp.pinpoint.bootstrap.memory.condition;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;

/**
 * HighMemoryEventCondition determines if memory usage crosses the high level watermark and for some period of samples the
 * memory is continuously greater than usage Percentage threshold.
 */
public class HighMemoryEventCondition extends SuccessiveMemoryEventCondition {

	public HighMemoryEventCondition(IMemoryWarningSystemConfig configuration) {
		super(configuration);
	}

	/**
	 * Checks for high memory
	 */
	@Override
	public boolean innerTest(MemoryUsage memoryUsage) {
		// Inclusive: usage exactly at the high water mark counts as high.
		return configuration.getHighWaterMark() <= memoryUsage.getPercentage();
	}

	@Override
	public MemoryEventType warning() {
		return MemoryEventType.WARNING;
	}

	/**
	 * Checks whether enough successive high memory samples were seen
	 */
	@Override
	public boolean trigger() {
		// Fires once the run of high samples reaches the configured count. With a count of 3, it
		// fires on the third successive high sample.
		return configuration.getNumberOfSuccessiveHighMeasures() <= getSuccessiveMeasures();
	}

}
