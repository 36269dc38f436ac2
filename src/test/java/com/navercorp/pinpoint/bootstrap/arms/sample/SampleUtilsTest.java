package com.navercorp.pinpoint.bootstrap.arms.sample;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SampleUtilsTest {

    @Test
    public void parsesRateAndThrottlingRulesAndSkipsOthers() {
        String rules = "[{\"enable\":true,\"targetSpan\":\"/a\",\"type\":\"rate\",\"value\":10,\"free\":true},"
                + "{\"enable\":true,\"targetSpan\":\"/b\",\"type\":\"throttling\",\"value\":\"5/60\"},"
                + "{\"enable\":false,\"targetSpan\":\"/c\",\"type\":\"rate\",\"value\":\"1\"},"
                + "{\"enable\":true,\"targetSpan\":\"/d\",\"type\":\"other\",\"value\":\"1\"}]";
        SampleConfig config = SampleUtils.parseConfig(rules, 100);

        assertTrue(config.isCustomModel());
        assertEquals(Arrays.asList(new SampleRule(true, true, "/a", SampleConfig.RATE_TYPE, 10, 0),
                new SampleRule(true, false, "/b", SampleConfig.THROTTLING_TYPE, 5, 60)), config.getCustomRules());
    }

    @Test
    public void noRulesKeepsDefaultMode() {
        SampleConfig config = SampleUtils.parseConfig(null, 100);
        assertFalse(config.isCustomModel());
        assertTrue(config.getCustomRules().isEmpty());
    }
}
