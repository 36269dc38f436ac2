/*
 * Tests how EnvUtils turns custom router rules and a system property into instance tags. It also
 * checks how each comparison strategy behaves and whether an instance's tags fall in a gray
 * environment list.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

public class EnvUtilsTest {

    @Test
    public void customRulesAndTheSystemPropertyGiveTheInstanceTags() {
        // The expected tag list assumes no /etc/podinfo file, so the test is skipped where one
        // exists.
        assumeFalse(new File("/etc/podinfo").exists());
        System.setProperty("env.utils.test.zone", "3");
        System.setProperty(CanaryConstants.SYSTEM_PROPERTIES_TAG_KEY, "blue,green");
        try {
            // Zone 3 is greater than 2.5, so it gets big-zone, and it is in the list '1,3', so it
            // fails that black list. The unset property gives no tag. PATH is not 'x', so it
            // passes its black list.
            List<DynamicRouterEnv> rules = CanaryUtil.parseArray(("["
                    + "{'type':'PROPERTY','name':'env.utils.test.zone','val':'2.5','strategy':'GREATER','env':'big-zone'},"
                    + "{'type':'PROPERTY','name':'env.utils.test.zone','val':'1,3','strategy':'BLACK_LIST','env':'not-listed'},"
                    + "{'type':'PROPERTY','name':'env.utils.test.unset','val':'x','strategy':'BLACK_LIST','env':'unset'},"
                    + "{'type':'ENV','name':'PATH','val':'x','strategy':'BLACK_LIST','env':'has-path'}]").replace('\'', '"'),
                    DynamicRouterEnv.class);
            List<String> tags = new ArrayList<String>();
            for (EnvInfo info : EnvUtils.parseEnv(rules)) {
                tags.add(info.getTag() + "/" + info.getDesc() + "/" + info.getType());
            }
            // Custom tags come first in rule order, followed by one sys-label tag for each
            // comma-separated value of the property.
            assertEquals(Arrays.asList("big-zone/custom/tag", "has-path/custom/tag", "blue/sys-label/tag", "green/sys-label/tag"), tags);
        } finally {
            System.clearProperty("env.utils.test.zone");
            System.clearProperty(CanaryConstants.SYSTEM_PROPERTIES_TAG_KEY);
        }
    }

    @Test
    public void strategiesAndGrayEnvCheck() {
        // List strategies split on commas, and numeric ones compare as numbers. So 3 and 3.0
        // satisfy LESS_THAN but not LESS, and a non-number fails.
        assertTrue(EnvUtils.checkWithStrategy("a,b", "b", EnvStrategy.WHITE_LIST));
        assertFalse(EnvUtils.checkWithStrategy("a,b", "c", EnvStrategy.WHITE_LIST));
        assertTrue(EnvUtils.checkWithStrategy("3", "3.0", EnvStrategy.LESS_THAN));
        assertFalse(EnvUtils.checkWithStrategy("3", "3", EnvStrategy.LESS));
        assertFalse(EnvUtils.checkWithStrategy("3", "three", EnvStrategy.GREATER_THAN));

        // The instance counts as gray when one of its tags appears in the given list.
        List<EnvInfo> instance = Collections.singletonList(new EnvInfo("gray", 100, "custom", "tag"));
        assertTrue(EnvUtils.checkInGrayEnv(instance, Arrays.asList("base", "gray")));
        assertFalse(EnvUtils.checkInGrayEnv(instance, Collections.singletonList("base")));
    }
}
