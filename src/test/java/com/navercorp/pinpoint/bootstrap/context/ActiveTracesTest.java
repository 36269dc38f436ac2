/*
 * Exercises the static ActiveTraces registry. A trace is tracked between add and remove, and the
 * RPC intervals added for it are merged. Its self time is the wall time since its start minus the
 * merged RPC time, capped at HIGHEST_TRACKABLE_VALUE.
 */
package com.navercorp.pinpoint.bootstrap.context;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ActiveTracesTest {

    /**
     * Builds a mock trace whose start time lies startedAgo milliseconds before now.
     */
    private static Trace trace(long id, long startedAgo) {
        Trace trace = mock(Trace.class);
        when(trace.getId()).thenReturn(id);
        when(trace.getStartTime()).thenReturn(System.currentTimeMillis() - startedAgo);
        return trace;
    }

    private static boolean isActive(Trace trace) {
        for (ActiveTraces.Wrapper wrapper : ActiveTraces.iterable()) {
            if (wrapper.trace == trace) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void selfTimeIsWallTimeMinusMergedRpcTimeUntilRemoved() {
        Trace trace = trace(4711L, 1000);
        long now = System.currentTimeMillis();
        ActiveTraces.add(trace);
        assertTrue(isActive(trace));

        ActiveTraces.addRpcDuration(trace, now - 900, now - 700);
        // This pair is given larger bound first and overlaps the previous one, so the two merge
        // into now-900 to now-600: 300 ms rather than 200 + 200 = 400.
        ActiveTraces.addRpcDuration(trace, now - 600, now - 800);
        assertEquals(300, ActiveTraces.getRpcElapsed(trace).timeRange());
        long self = ActiveTraces.getSelfElapsed(trace);
        // Self time is about 1000 - 300 = 700 ms plus the time the test itself takes, so the upper
        // bound leaves slack for slow runs.
        assertTrue("self " + self, self >= 700 && self < 1700);

        ActiveTraces.remove(trace);
        assertFalse(isActive(trace));
        assertEquals(0, ActiveTraces.getSelfElapsed(trace));
    }

    @Test
    public void selfTimeIsCappedAtOneHour() {
        // Starts the trace two hours in the past so that its wall time exceeds the cap.
        Trace trace = trace(4712L, 2 * 3600 * 1000L);
        ActiveTraces.add(trace);
        try {
            // The cap itself is returned instead of the full two hours.
            assertEquals(ActiveTraces.HIGHEST_TRACKABLE_VALUE, ActiveTraces.getSelfElapsed(trace));
        } finally {
            ActiveTraces.remove(trace);
        }
    }
}
