/*
 * Tests DefaultProfilerConfig loading and typed reads, and the file watcher started by
 * DefaultConfigImpl.loadAndListenToConfigChanges. Reloads must reach the registered change
 * listeners. They are held back while calmDown(true) is set and applied once it ends. The watcher
 * also follows the file named by a policy class chosen through the config.class.file system
 * property. Watcher threads outlive each test and run under the name WATCHER, with the interval
 * INTERVAL sets. Every file is written through write(), which replaces it atomically with an ever
 * later modification time.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.bootstrap.memory.measurement.MemoryMeasurementRuntime;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class DefaultConfigImplTest {

    private static final String INTERVAL = "profiler.config.file.watcher.interval=20";
    private static final String WATCHER = "test-config-watcher";
    /**
     * A fixed millisecond value that write() raises by 10000 each time, so each written file looks
     * newer than the one before.
     */
    private static long stamp = 1500000000000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A policy whose file is set by the test. */
    public static class TempPolicy extends DefaultConfigPathLocatorPolicy {
        /**
         * Static because the test passes only the class name, so the instance that reads this path
         * is not created by the test.
         */
        static String path;

        @Override
        public String getConfigPath() {
            return path;
        }
    }

    @After
    public void stopWatchers() {
        System.clearProperty("config.class.file");
        // A new loader is built after the property is cleared so the default policy applies again.
        // The policy test installs TempPolicy through the same constructor.
        new ConfigFilePolicyLoader();
        // Restores the level that the hot-reload test lowers to ERROR.
        PLogger.setLoggerLevel("TRACE");
        // Watcher threads are found by name because the tests keep no reference to them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (WATCHER.equals(thread.getName())) {
                thread.interrupt();
            }
        }
    }

    /** Replaces the file at once, with a new modification time. */
    private File write(File file, String... lines) throws IOException {
        File next = tmp.newFile();
        Files.write(next.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        // Raising the stamp before the move gives every write a newer timestamp, even when two
        // writes come within one clock tick.
        next.setLastModified(stamp += 10000);
        // The atomic replace means a watcher never reads a half-written file.
        Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    @Test
    public void loadsFileAndReadsTypedValues() throws IOException {
        File file = write(tmp.newFile(), "s=x", "pad= y ", "b=TRUE", "i=7", "l=8", "d=0.5", "list=a,b", "p.one=1", "p.two=2",
                "dump=full", "profiler.mse.enable=true");
        ProfilerConfig config = DefaultProfilerConfig.load(file.getPath());

        assertEquals("x", config.readString("s", null));
        // The two-key form falls back to the second key when the first is missing. Properties.load
        // keeps the trailing space of " y ", so the expected "y" shows that the read trims.
        assertEquals("y", config.readString("none", "pad", null));
        // "TRUE" is expected to read as true, so boolean parsing ignores case.
        assertTrue(config.readBoolean("b", false) && config.readBoolean("none", "b", false));
        assertEquals(7, config.readInt("i", 0));
        assertEquals(7, config.readInt("none", "i", 0));
        // A missing key yields the given default.
        assertEquals(5, config.readInt("none", 5));
        assertEquals(8L, config.readLong("l", 0));
        assertEquals(8L, config.readLong("none", "l", 0));
        assertEquals(0.5, config.readDouble("d", 0), 0);
        assertEquals(Arrays.asList("a", "b"), config.readList("list"));
        // Keys are matched against the regular expression, so p\.t.* picks p.two but not p.one,
        // and the map keeps the full key.
        assertEquals(Collections.singletonMap("p.two", "2"), config.readPattern("p\\.t.*"));
        // The lowercase value "full" is expected to map to DumpType.FULL.
        assertEquals(DumpType.FULL, config.readDumpType("dump", null));
        assertTrue(config.isMseProfileEnable());
        try {
            // A missing file is expected to surface as FileNotFoundException, the type that
            // FileInputStream throws.
            DefaultProfilerConfig.load(new File(tmp.getRoot(), "missing").getPath());
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void hotReloadNotifiesListenersUnlessCalmedDown() throws Exception {
        File file = write(tmp.newFile(), "k=1", INTERVAL);
        // Starts empty; the file's values arrive through loadAndListenToConfigChanges, which fills
        // this same object.
        ProfilerConfig config = new DefaultProfilerConfig(new Properties());
        BlockingQueue<IConfig> changes = new LinkedBlockingQueue<IConfig>();
        // With the logger listener in place, a reload's profiler.plog.level changes the logger
        // level, which is checked after the first reload.
        new PLoggerConfigListener().init();
        // CHANGES_HADNLER is a static shared handler, so this listener stays registered after the
        // test.
        ProfilerConfig.CHANGES_HADNLER.register4Change(changes::add);
        // Clears calm-down mode so that reloads apply at once.
        config.calmDown(false);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DefaultConfigImpl.loadAndListenToConfigChanges(file.getPath(), config, WATCHER, ProfilerConfig.CHANGES_HADNLER, true);
        assertEquals(1, config.readInt("k", 0));
        // Without this wait, a write made before the watcher starts would become its baseline and
        // raise no change.
        awaitNewThreadSleeping(before); // the watcher takes its baseline timestamp when it starts

        // This version also lowers the plog level to ERROR, so warnings are off afterwards.
        write(file, "k=2", "profiler.plog.level=ERROR", INTERVAL);
        // The listener receives the same config object, updated in place.
        assertSame(config, changes.poll(5, TimeUnit.SECONDS));
        assertEquals(2, config.readInt("k", 0));
        assertFalse(PLoggerFactory.getLogger("any").isWarnEnabled());

        config.calmDown(true);
        try {
            // While calm-down mode is on, this write gives no notification within 100 ms and the
            // old value stays.
            write(file, "k=3", INTERVAL);
            assertNull(changes.poll(100, TimeUnit.MILLISECONDS));
            assertEquals(2, config.readInt("k", 0));
        } finally {
            // Calm-down mode is always ended, so a failed assert does not leave the watcher
            // holding changes back.
            config.calmDown(false);
        }
        // the change held back in calm down mode is loaded once it ends
        assertSame(config, changes.poll(5, TimeUnit.SECONDS));
        assertEquals(3, config.readInt("k", 0));
    }

    @Test
    public void watcherMovesToThePolicyFileAndReloadsFromIt() throws Exception {
        // The main file holds k=a and the policy file holds k=b; reading b proves the watcher
        // switched to the policy file.
        File file = write(tmp.newFile(), "k=a", "mws.memory.measurement=unwatched", INTERVAL);
        File policyFile = write(tmp.newFile(), "k=b", INTERVAL);
        TempPolicy.path = policyFile.getPath();
        // The policy class is named through a system property and takes effect when the loader is
        // constructed.
        System.setProperty("config.class.file", TempPolicy.class.getName());
        new ConfigFilePolicyLoader();
        ProfilerConfig config = new DefaultProfilerConfig(new Properties());
        BlockingQueue<IConfig> changes = new LinkedBlockingQueue<IConfig>();
        // A private handler, unlike the shared one in the hot-reload test, so these listeners stay
        // local to this test.
        IChangeHandler handler = new IConfig.ChangesHandler();
        handler.register4Change(changes::add);

        DefaultConfigImpl.loadAndListenToConfigChanges(file.getPath(), config, WATCHER, handler, true);
        // Waits because the switch to the policy file happens on the watcher thread.
        awaitValue(config, "b");
        assertSame(config, changes.poll(5, TimeUnit.SECONDS));
        // A later change to the policy file, not the original file, is what triggers this reload.
        write(policyFile, "k=c", INTERVAL);
        assertSame(config, changes.poll(5, TimeUnit.SECONDS));
        awaitValue(config, "c");
        // the memory warning settings are refreshed from the watched file too
        assertEquals(MemoryMeasurementRuntime.class.getName(), DefaultMemoryWarningSystemConfig.instance(config).getMemoryMeasurements());
    }

    private static void awaitNewThreadSleeping(Set<Thread> before) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 s, and returns quietly on timeout. A
        // new thread in TIMED_WAITING is taken to be the watcher sleeping between checks.
        for (int i = 0; i < 250; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getState() == Thread.State.TIMED_WAITING) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private static void awaitValue(IConfig config, String expected) throws InterruptedException {
        // Same 250 × 20 ms bound; the final assert reports the last value if the expected one
        // never arrives.
        for (int i = 0; i < 250 && !expected.equals(config.readString("k", null)); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, config.readString("k", null));
    }
}
