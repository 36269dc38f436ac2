/*
 * Tests that ConfigFactory.get returns a plain file-backed config when no remote endpoint is
 * configured. When the configured endpoint answers a probe, it returns a Diamond-backed config,
 * sets isVPC and still serves the file's values.
 */
package com.navercorp.pinpoint.bootstrap.config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

public class ConfigFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void remoteConfigOnlyWhenTheConfiguredEndpointAnswers() throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList("a=1"), StandardCharsets.UTF_8);
        // Without profiler.acm.endpoint the file alone is used.
        ProfilerConfig config = ConfigFactory.get(file.getPath());
        assertFalse(config instanceof DiamondProfilerConfig);
        assertEquals("1", config.readString("a", null));

        Files.write(file.toPath(), Arrays.asList("a=1", "profiler.acm.endpoint=127.0.0.1"), StandardCharsets.UTF_8);
        // The probe goes to port 8080 of the endpoint; a local listener answers it, so the public endpoint is never tried.
        ServerSocket server = new ServerSocket();
        try {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 8080));
        } catch (IOException inUse) {
            // Binding fails if port 8080 is taken. In that case the test runs only if whatever
            // already listens there makes the endpoint reachable, and is skipped otherwise.
            assumeTrue(ConfigFactory.isReachable("127.0.0.1"));
        }
        try {
            config = ConfigFactory.get(file.getPath());
        } finally {
            // The listener is closed whether get returns or throws, which frees port 8080 again.
            server.close();
        }
        assertTrue(config instanceof DiamondProfilerConfig);
        assertTrue(ConfigFactory.isVPC);
        // Values from the file stay readable through the remote-backed config.
        assertEquals("1", config.readString("a", null));
    }
}
