/*
 * Checks that InsightsSampler samples one in N calls, where N is the configured rate and only the
 * listed transaction types take part.
 */
package com.navercorp.pinpoint.bootstrap.sampler;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class InsightsSamplerTest {

    private static InsightsSampler sampler(String rate, String txTypes) {
        Properties properties = new Properties();
        properties.setProperty("profiler.sampling.insights.rate", rate);
        properties.setProperty("profiler.sampling.insights.tx.types", txTypes);
        return new InsightsSampler(new DefaultProfilerConfig(properties));
    }

    /**
     * One character per call, in order; isSampling keeps state, so the order of calls matters.
     */
    private static String sample(InsightsSampler sampler, String... txTypes) {
        StringBuilder result = new StringBuilder();
        for (String txType : txTypes) {
            result.append(sampler.isSampling(txType) ? 'Y' : 'n');
        }
        return result.toString();
    }

    @Test
    public void samplesOneInNAcrossListedTypesOnly() {
        InsightsSampler sampler = sampler("3", "a, b");
        // With rate 3 the count runs across a and b together: calls 1 and 4 of the six are
        // sampled.
        assertEquals("YnnYnn", sample(sampler, "a", "b", "a", "b", "a", "b"));
        // Unlisted types and null are never sampled.
        assertFalse(sampler.isSampling("c"));
        assertFalse(sampler.isSampling(null));
    }

    @Test
    public void nonPositiveRateFallsBackToTen() {
        // A rate of 0 behaves as 10: the first and eleventh of eleven calls are sampled.
        assertEquals("YnnnnnnnnnY", sample(sampler("0", "a"), "a", "a", "a", "a", "a", "a", "a", "a", "a", "a", "a"));
    }
}
