/*
 * Holds a mutable time interval ordered by start time, with checks for containment and for whether
 * two intervals can be combined. merge returns one spanning range when two intervals touch or
 * overlap, otherwise the two originals; RangeSet sorts ranges and relies on this to sum covered
 * time.
 */
package com.navercorp.pinpoint.guava;

import java.util.ArrayList;
import java.util.List;

public class Range implements Comparable<Range> {

	private long startTime;
	private long endTime;

	public Range(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void update(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public static Range create(long startTime, long endTime) {
		return new Range(startTime, endTime);
	}

	public long getDuration() {
		return this.endTime - this.startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	@Override
	public int compareTo(Range range) {
		// Only start times decide order, so ranges with the same start but different ends compare
		// as 0.
		long distance = this.startTime - range.getStartTime();
		if (distance == 0)
			return 0;
		return distance > 0 ? 1 : -1;
	}
	
	/**
	 * Both ends are inclusive, so a range contains itself.
	 */
	public boolean contains(Range range) {
		if (this.startTime <= range.getStartTime() && this.endTime >= range.getEndTime()) {
			return true;
		}
		return false;
	}
	
	public List<Range> merge(Range range) {
		List<Range> merged = new ArrayList<Range>();
		long endTime = Math.max(this.endTime, range.getEndTime());
		long startTime = Math.min(this.startTime, range.getStartTime());
		Range newRange = new Range(startTime, endTime);
		// The span fits within the two durations only when the ranges touch or overlap: [0,5] and
		// [3,8] span [0,8], 8 <= 5+5, giving one range; [0,2] and [5,9] span 9 > 2+4, so both are
		// returned, this one first.
		if (newRange.getDuration() <= this.getDuration() + range.getDuration()) {
			// merged set
			merged.add(newRange);
		} else {
			merged.add(this);
			merged.add(range);
		}
		return merged;

	}

	public boolean contains(long time) {
		return time >= this.startTime && time <= this.endTime;
	}

	@Override
	public boolean equals(Object target) {
		if (this == target)
			return true;
		if (target == null || getClass() != target.getClass())
			return false;
		Range range = (Range) target;
		if (this.startTime != range.startTime)
			return false;
		return this.endTime == range.endTime;
	}

	@Override
	public int hashCode() {
		// Folds each 64-bit value into 32 bits by XORing its high and low halves, then combines
		// them with the usual 31 multiplier.
		int result = (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "Range{startTime=" + startTime + ", endTime=" + endTime + '}';
	}
}
