/*
 * Tests the shared pool resource tracker. The tracker records which trace obtained a resource of a
 * pool and when the resource was released, then answers which traces held a resource of that pool
 * across a time window. Both tests use the singleton, so each uses its own pool names ("a", "b",
 * "c") to keep its records apart.
 */
package com.navercorp.pinpoint.bootstrap.arms.resource;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class PoolResourceTrackerTest {

    @Test
    public void findsTracesHoldingAResourceOfThePoolWithinTheWindow() {
        PoolResourceTracker tracker = PoolResourceTracker.getSingleton();
        PoolID poolA = new PoolID(EnumPoolType.DRUID_CONNECTION_POOL, "a");
        PoolID poolB = new PoolID(EnumPoolType.DRUID_CONNECTION_POOL, "b");
        PoolIDAccessor target = mock(PoolIDAccessor.class);
        // With the mocked accessor, getPoolID returns the pool the target carries. An object
        // without the accessor gets PoolID.DUMMY.
        when(target._$PINPOINT$_getPoolID()).thenReturn(poolA);
        assertSame(poolA, PoolID.getPoolID(target));
        assertSame(PoolID.DUMMY, PoolID.getPoolID(new Object()));

        // Against the window 1000–1300, r1 spans it exactly, and r2 starts and ends 40 later yet
        // is still expected. r3 starts 100 later and is expected to be left out. r4 is never
        // released, and r5 belongs to pool b.
        tracker.record(poolA, "held", "r1", 1000);
        tracker.releaseResource(poolA, "r1", 1300);
        tracker.record(poolA, "withinTolerance", "r2", 1040);
        tracker.releaseResource(poolA, "r2", 1340);
        tracker.record(poolA, "obtainedLate", "r3", 1100);
        tracker.releaseResource(poolA, "r3", 1300);
        tracker.record(poolA, "notReturned", "r4", 1000);
        tracker.record(poolB, "otherPool", "r5", 1000);
        tracker.releaseResource(poolB, "r5", 1300);

        assertEquals(new HashSet<String>(Arrays.asList("held", "withinTolerance")), tracker.getTraceIds(poolA, "current", 1000, 1300));

        // Releasing pool a drops all of its records, but pool b keeps its one holder.
        tracker.releasePool(poolA);
        assertTrue(tracker.getTraceIds(poolA, "current", 1000, 1300).isEmpty());
        assertEquals(1, tracker.getTraceIds(poolB, "current", 1000, 1300).size());
    }

    @Test
    public void dropsOldestHoldersPastCapacity() {
        PoolResourceTracker tracker = PoolResourceTracker.getSingleton();
        PoolID pool = new PoolID(EnumPoolType.DRUID_CONNECTION_POOL, "c");
        // Records 129 holders, t0 to t128, each over the full window. Only 128 are expected to
        // remain, and the first one recorded, t0, is the one dropped.
        for (int i = 0; i <= 128; i++) {
            tracker.record(pool, "t" + i, "r" + i, 1000);
            tracker.releaseResource(pool, "r" + i, 1300);
        }
        Set<String> traceIds = tracker.getTraceIds(pool, "current", 1000, 1300);
        assertEquals(128, traceIds.size());
        assertFalse(traceIds.contains("t0"));
    }
}
