/*
 * Collects time ranges and reports total covered time, with overlapping time counted once.
 * addRange widens the first stored range it overlaps or appends a new one, and clears the cached
 * flag either way. timeRange sorts the list, merges neighbours through Range.merge and caches the
 * sum until the next change.
 */
package com.navercorp.pinpoint.guava;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RangeSet {

	private List<Range> rangeSet;
    private AtomicBoolean isCalc = new AtomicBoolean(false);
    private long duration = 0;
    

	public RangeSet() {
		this.rangeSet = new ArrayList<Range>();
	}

	public void addRange(Range range) {
		// Zero-length ranges add no time and are dropped.
		if (range.getDuration() == 0) {
			return;
		}
		for (Range rng : this.rangeSet) {
			// The loop stops at the first overlap, so a range bridging two stored ranges widens
			// only one of them; timeRange joins them later.
			if (rng.contains(range)) {
				return;
			} else if (rng.contains(range.getStartTime()) || rng.contains(range.getEndTime())) {
				rng.update(Math.min(rng.getStartTime(), range.getStartTime()), Math.max(rng.getEndTime(), range.getEndTime()));
				isCalc.set(false);
				return;
			}
		}
		isCalc.set(false);
		// The caller's object is stored, so later widening in addRange changes that object.
		this.rangeSet.add(range);
	}

	public long timeRange() {

		if (rangeSet.size() == 0) {
			return 0;
		}
		if (isCalc.get()) {
			return duration;
		}
		if (rangeSet.size() == 1) {
			duration = rangeSet.get(0).getDuration();
			isCalc.set(true);
			return duration;
		}
		Collections.sort(rangeSet);
		duration = 0;
		Range outer = rangeSet.get(0);
		// Example: [0,5],[3,8],[10,12] first merges to [0,8]; [10,12] is separate, so 8 is added
		// and the final outer adds 2, giving 10.
		for (int i = 1; i < rangeSet.size(); i++) {
			Range inner = rangeSet.get(i);
			List<Range> merged = outer.merge(inner);
			if (merged.size() == 1) {
				// continuous
				outer = merged.get(0);
			} else {
				duration += merged.get(0).getDuration();
				outer = merged.get(1);
			}
		}
		duration += outer.getDuration();
		isCalc.set(true);
		return duration;
	}

	@Override
	public boolean equals(Object target) {
		if (this == target)
			return true;
		if (target == null || getClass() != target.getClass())
			return false;
		RangeSet other = (RangeSet) target;
		return this.rangeSet.equals(other.rangeSet);
	}

	@Override
	public int hashCode() {
		return rangeSet.hashCode();
	}

	@Override
	public String toString() {
		return "RangeSet{rangeSet=" + rangeSet + '}';
	}
	}
