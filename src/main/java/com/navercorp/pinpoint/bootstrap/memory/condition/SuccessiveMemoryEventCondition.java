package com.navercorp.pinpoint.bootstrap.memory.condition;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;

/**
 * SuccessiveMemoryEventCondition determines the event when successive number of low/high memory samples are obtained.
 */
public abstract class SuccessiveMemoryEventCondition implements MemoryEventCondition {

	IMemoryWarningSystemConfig configuration;
	private int successiveMeasures = 0;
	private boolean previousTest = false;

	public SuccessiveMemoryEventCondition(IMemoryWarningSystemConfig configuration) {
		this.configuration = configuration;
	}

	protected int getSuccessiveMeasures() {
		return successiveMeasures;
	}

	@Override
	public boolean incrementCounter(MemoryUsage current) {
		// The count grows on every passing sample and is cleared by a failing sample that follows
		// a passing one. For example, pass, pass, fail, pass gives counts 1, 2, 0, 1. A count that
		// reached the trigger has fired its event, so the next cycle starts again from zero.
		if (trigger()) {
			this.successiveMeasures = 0;
			this.previousTest = false;
		}
		boolean currentTest = innerTest(current);

		if (this.previousTest && !currentTest) {
			this.successiveMeasures = 0;
		}

		if (currentTest) {
			this.successiveMeasures++;
		}

		this.previousTest = currentTest;
		// Returns this sample's result so the caller can skip trigger() on a failing sample.
		return currentTest;
	}

	protected abstract boolean innerTest(MemoryUsage memoryUsage);

}
