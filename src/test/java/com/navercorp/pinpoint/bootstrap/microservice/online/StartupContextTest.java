/*
 * Checks StartupContext.readiness against the start time and the lossless rule held in
 * LosslessRuleConstants, and that reaching readiness logs its finish event exactly once. Standard
 * error is captured and the logger raised to INFO so the event line can be counted. The static
 * rule, the warm-up start, the logger level and System.err are all restored in finally.
 */
package com.navercorp.pinpoint.bootstrap.microservice.online;

import com.navercorp.pinpoint.bootstrap.microservice.lossless.LossLessRule;
import com.navercorp.pinpoint.bootstrap.microservice.lossless.LosslessRuleConstants;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartupContextTest {

    /**
     * Counts marker occurrences as pieces minus one. The limit -1 keeps trailing empty pieces, so
     * a marker at the very end still counts: "aXbX" splits into 3 pieces, giving 2.
     */
    private static int events(ByteArrayOutputStream err) {
        return err.toString().split("ACTIVE_TRACE_Readiness_Finish", -1).length - 1;
    }

    @Test
    public void readyAfterWarmupSendsOneEvent() throws Exception {
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Autoflush makes each log line visible in the buffer at once.
        System.setErr(new PrintStream(err, true));
        PLogger.setLoggerLevel("INFO");
        try {
            long now = System.currentTimeMillis();
            StartupContext.setStartTime(now);
            LosslessRuleConstants.LOSS_LESS_RULE = null;
            // Nothing exported yet and still inside the no-register wait: not ready.
            assertFalse(StartupContext.readiness());

            // An enabled, related rule with a 60 s warm-up started just now keeps the app not
            // ready. With warmupTime 0, readiness turns true.
            LossLessRule rule = new LossLessRule();
            rule.setEnable(true);
            rule.setRelated(true);
            rule.setWarmupTime(60L);
            LosslessRuleConstants.LOSS_LESS_RULE = rule;
            LosslessRuleConstants.startWarmupTime = now;
            assertFalse(StartupContext.readiness());

            rule.setWarmupTime(0L);
            assertTrue(StartupContext.readiness());
            // Unrelated rule: back to the start-up wait, now past its maximum.
            rule.setRelated(false);
            // An hour back is past the start-up wait, so readiness holds without a rule.
            StartupContext.setStartTime(now - 3600000L);
            assertTrue(StartupContext.readiness());

            // Polls up to 3 s in 10 ms steps, then waits 50 ms more, so a second event would be
            // caught. Two true readiness calls must log only one event.
            long deadline = System.currentTimeMillis() + 3000;
            while (events(err) == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            Thread.sleep(50);
            assertEquals(1, events(err));
        } finally {
            System.setErr(oldErr);
            PLogger.setLoggerLevel("TRACE");
            LosslessRuleConstants.LOSS_LESS_RULE = null;
            LosslessRuleConstants.startWarmupTime = null;
        }
    }
}
