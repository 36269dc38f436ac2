package com.navercorp.pinpoint.bootstrap.microservice;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands microservice events to the log on a background thread, so the caller never waits; sending
 * them on is the agent's upload channel.
 */
public class MicroServiceEventUploadUtil {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(MicroServiceEventUploadUtil.class);

    /**
     * One daemon thread keeps events in the order they were handed in and never holds up exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        // The name lets this thread be told apart in thread dumps.
        Thread thread = new Thread(runnable, "MicroServiceEventUpload");
        thread.setDaemon(true);
        return thread;
    });

    public static void uploadEventAsync(final MicroServiceEvent event) {
        // The task runs later on the daemon thread, so events still queued when the JVM exits are
        // dropped.
        EXECUTOR.execute(() -> LOGGER.info("micro service event: {}", event));
    }

    @RequiredArgsConstructor
    @ToString
    public static class MicroServiceEvent {
        private final String framework;
        private final String eventName;
        private final String content;
    }
}
