/*
 * Tests parsing a JSON list of sampling rules into a SampleConfig. Enabled rate and throttling
 * rules are kept in order with their parsed values. Disabled rules and rules of an unknown type
 * are skipped, and a missing rule string leaves the config out of custom mode.
 */
package com.navercorp.pinpoint.bootstrap.arms.sample;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SampleUtilsTest {

    @Test
    public void parsesRateAndThrottlingRulesAndSkipsOthers() {
        // Rule /a carries a number and free=true. For /b, the string "5/60" is expected to split
        // into value0 5 and value1 60. Rule /c is disabled and /d has an unknown type, so neither
        // should appear.
        String rules = "[{\"enable\":true,\"targetSpan\":\"/a\",\"type\":\"rate\",\"value\":10,\"free\":true},"
                + "{\"enable\":true,\"targetSpan\":\"/b\",\"type\":\"throttling\",\"value\":\"5/60\"},"
                + "{\"enable\":false,\"targetSpan\":\"/c\",\"type\":\"rate\",\"value\":\"1\"},"
                + "{\"enable\":true,\"targetSpan\":\"/d\",\"type\":\"other\",\"value\":\"1\"}]";
        SampleConfig config = SampleUtils.parseConfig(rules, 100);

        assertTrue(config.isCustomModel());
        List<String> parsed = new ArrayList<String>();
        for (SampleRule rule : config.getCustomRules()) {
            // A rate rule leaves value1 at 0, as the first expected string shows.
            parsed.add(rule.isEnable() + " " + rule.isFree() + " " + rule.getTargetSpan() + " " + rule.getType() + " "
                    + rule.getValue0() + " " + rule.getValue1());
        }
        assertEquals(Arrays.asList("true true /a rate 10 0", "true false /b throttling 5 60"), parsed);
    }

    @Test
    public void noRulesKeepsDefaultMode() {
        // A null rule string still gives an empty, non-null rule list.
        SampleConfig config = SampleUtils.parseConfig(null, 100);
        assertFalse(config.isCustomModel());
        assertTrue(config.getCustomRules().isEmpty());
    }
}
