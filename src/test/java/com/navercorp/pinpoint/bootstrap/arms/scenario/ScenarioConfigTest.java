/*
 * Tests three scenario helpers. ScenarioConfig reads its keys from a properties-backed profiler
 * config. UserDefineRule parses "ruleN.key=value" lines, where the first line set fixes the rule
 * number. MethodUtils.cleanMethod reduces a method signature to the bare method name.
 */
package com.navercorp.pinpoint.bootstrap.arms.scenario;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.config.UserDefineRule;
import com.navercorp.pinpoint.bootstrap.util.MethodUtils;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScenarioConfigTest {

    @Test
    public void readsScenarioKeysWithDefaults() {
        Properties properties = new Properties();
        properties.setProperty("profiler.scenario.enable", "true");
        properties.setProperty("profiler.scenario.http.encoding", "GBK");
        ScenarioConfig config = new ScenarioConfig(new DefaultProfilerConfig(properties));
        assertTrue(config.isProfileScenarioEnable());
        assertEquals("GBK", config.getProfileHttpCharacterEncoding());
    }

    @Test
    public void userDefineRuleTakesNumberFromFirstKey() {
        UserDefineRule rule = new UserDefineRule();
        rule.setPatternLine("rule12.pattern=/orders/*");
        // The name line says rule7, but the number stays 12 from the pattern line set first; only
        // the text after '=' is taken from each line.
        rule.setNameLine("rule7.name=orders");
        assertEquals(12, rule.getRuleNo());
        assertEquals("/orders/*", rule.getPattern());
        assertEquals("orders", rule.getName());

        UserDefineRule same = new UserDefineRule();
        same.setNameLine("rule12.name=other");
        // Equality is expected to follow the rule number alone, since the pattern and name differ
        // between these two rules.
        assertEquals(rule, same);
    }

    @Test
    public void cleanMethodKeepsTheMethodName() {
        // Package, class and parameter list are dropped; a string without parentheses comes back
        // unchanged.
        assertEquals("run", MethodUtils.cleanMethod("com.a.B.run(int, java.lang.String)"));
        assertEquals("run", MethodUtils.cleanMethod("run()"));
        assertEquals("com.a.B", MethodUtils.cleanMethod("com.a.B"));
    }
}
