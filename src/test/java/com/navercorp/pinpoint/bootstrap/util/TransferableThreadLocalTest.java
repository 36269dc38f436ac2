/*
 * Checks the TransferableThreadLocal handoff: mark() snapshots the caller's values,
 * transfer(snapshot) installs them on the worker and returns the worker's previous values, and
 * restore puts those back. A single-thread executor makes both tasks run on the same worker
 * thread, so the second task sees what the first left behind.
 */
package com.navercorp.pinpoint.bootstrap.util;

import org.junit.Test;

import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TransferableThreadLocalTest {

    @Test
    public void carriesValuesToAWorkerAndRestoresItsOwn() throws Exception {
        final TransferableThreadLocal<String> user = new TransferableThreadLocal<String>();
        final TransferableThreadLocal<String> workerOnly = new TransferableThreadLocal<String>();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // get() waits, so the worker's own values are in place before the caller marks.
            worker.submit(new Runnable() {
                @Override
                public void run() {
                    user.set("worker");
                    workerOnly.set("kept");
                }
            }).get();

            user.set("caller");
            final WeakHashMap<TransferableThreadLocal<?>, Object> mark = TransferableThreadLocal.mark();
            String[] seen = worker.submit(new Callable<String[]>() {
                @Override
                public String[] call() {
                    // During the transfer, workerOnly reads null: the snapshot replaces the
                    // worker's whole set of values rather than merging with it.
                    WeakHashMap<TransferableThreadLocal<?>, Object> old = TransferableThreadLocal.transfer(mark);
                    String[] during;
                    try {
                        during = new String[]{user.get(), workerOnly.get()};
                    } finally {
                        // In finally so the worker's values come back even if the reads throw.
                        TransferableThreadLocal.restore(old);
                    }
                    return new String[]{during[0], during[1], user.get(), workerOnly.get()};
                }
            }).get();

            assertEquals("caller", seen[0]);
            assertNull(seen[1]);
            assertEquals("worker", seen[2]);
            assertEquals("kept", seen[3]);
        } finally {
            worker.shutdown();
        }
    }
}
