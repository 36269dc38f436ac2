/*
 * Checks that RangeSet.timeRange gives the total length of the union of the added ranges, whatever
 * order they arrive in.
 */
package com.navercorp.pinpoint.guava;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RangeSetTest {

    @Test
    public void unitesOverlappingAndSeparateRanges() {
        RangeSet rangeSet = new RangeSet();
        rangeSet.addRange(Range.create(30, 40));
        rangeSet.addRange(Range.create(0, 10));
        rangeSet.addRange(Range.create(5, 20));
        // [0,10] and [5,20] merge into [0,20], length 20, and [30,40] adds 10, so the total is 30.
        assertEquals(30, rangeSet.timeRange());

        rangeSet.addRange(Range.create(12, 18));
        rangeSet.addRange(Range.create(50, 50));
        // [12,18] lies inside [0,20], and [50,50] has zero length, so the total stays 30.
        assertEquals(30, rangeSet.timeRange());

        rangeSet.addRange(Range.create(35, 45));
        // [35,45] extends [30,40] to [30,45], so the total is 20 + 15 = 35.
        assertEquals(35, rangeSet.timeRange());
    }
}
