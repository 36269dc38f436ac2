/*
 * Tests ApplicationRule against an auth config parsed from JSON, with single quotes swapped for
 * double quotes. A white list on a method admits only its listed apps, and a black list on a path
 * rejects its listed apps. A black list covering all methods rejects its apps anywhere, and a null
 * method passes. Disabling the config lets everyone through once updateRule is called again.
 */
package com.navercorp.pinpoint.bootstrap.microservice.auth;

import com.navercorp.pinpoint.bootstrap.microservice.canary.CanaryUtil;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ApplicationRuleTest {

    @Test
    public void whiteListBlackListAllMethodsAndDisabledRule() {
        MseServiceAuth auth = CanaryUtil.parseObject(("{'status':1,'enable':true,'protocol':'SPRING_CLOUD','authRule':["
                + "{'method':{'name':'sayHello'},'black':false,'appIds':['friend']},"
                + "{'path':'/admin','black':true,'appIds':['intruder']},"
                + "{'all':true,'black':true,'appIds':['banned']}]}").replace('\'', '"'), MseServiceAuth.class);
        ApplicationRule rule = new ApplicationRule();
        rule.updateRule(auth);

        assertTrue(rule.couldPass("friend", "sayHello"));
        assertFalse(rule.couldPass("stranger", "sayHello"));
        assertFalse(rule.couldPass("intruder", "/admin"));
        assertTrue(rule.couldPass("stranger", "/admin"));
        assertFalse(rule.couldPass("banned", "other"));
        assertTrue(rule.couldPass("stranger", null));
        assertTrue(new ServiceRule().couldPass("anyone"));

        // The change only takes effect through the updateRule call that follows.
        auth.setEnable(false);
        rule.updateRule(auth);
        assertTrue(rule.couldPass("banned", "other"));
    }
}
