/*
 * Tests canary rule matching for HTTP requests. Rules are JSON with single quotes swapped for
 * double quotes, stored per app in the static REST_RULES map, which tearDown clears. Each result
 * is flattened to 'appId match tags priority carryData' for comparison. A Random whose nextInt
 * always returns 45 makes percent rules fall in the same bucket on every run.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpParamParserTest {

    private static final Random DRAWS_45 = new Random() {
        @Override
        public int nextInt(int bound) {
            return 45;
        }
    };

    @After
    public void tearDown() {
        CanaryConstants.REST_RULES.clear();
    }

    private static List<RestRule> rules(String json) {
        return CanaryUtil.parseArray(json.replace('\'', '"'), RestRule.class);
    }

    private static List<String> summary(List<CanaryMatchResult> results) {
        List<String> lines = new ArrayList<String>();
        for (CanaryMatchResult result : results) {
            lines.add(result.getAppId() + " " + result.isMatch() + " " + result.getTags() + " " + result.getPriority()
                    + " " + result.getCarryData());
        }
        return lines;
    }

    private static Map<String, List<String>> map(String... keyValues) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], Collections.singletonList(keyValues[i + 1]));
        }
        return map;
    }

    @Test
    public void pathTemplateRuleMatchesElseThePercentRuleIsDrawn() {
        List<RestRule> group = rules("[{'appId':'shop','path':'/users/{id}/orders','triggerPolicy':'content','condition':'AND',"
                + "'tags':['gray'],'priority':5,'carryData':{'k':'v'},"
                + "'restItems':[{'type':'param','name':'id','operator':'list','nameList':['7']}]},"
                + "{'appId':'shop','triggerPolicy':'percent','tags':['base'],'restItems':[{'operator':'blue','rate':30},{'operator':'green','rate':70}]}]");
        // Serializing a rule and parsing it back is expected to give an equal rule.
        assertEquals(group.get(0), CanaryUtil.parseObject(CanaryUtil.toJSONString(group.get(0)), RestRule.class));
        CanaryConstants.REST_RULES.put("shop", group);

        // '/users/7/orders' fills {id} with 7, which is on the list, so the content rule matches
        // with its tags, priority and carry data.
        assertEquals(Arrays.asList("shop true [gray] 5 {k=v}"),
                summary(HttpParamParser.parse(DRAWS_45, "/users/7/orders", map(), map())));
        // With id 8 the content rule reports no match and no carry data. The percent rule then
        // picks green, since 45 falls past blue's first 30 of the 100.
        assertEquals(Arrays.asList("shop false [gray] 5 null", "shop true [green] 0 null"),
                summary(HttpParamParser.parse(DRAWS_45, "/users/8/orders", map(), map())));

        Map<String, List<String>> query = map();
        // A trailing slash still matches, and the path variable is also written into the query map
        // passed in.
        assertEquals(Arrays.asList("shop true [gray] 5 {k=v}"),
                summary(HttpParamParser.parse(DRAWS_45, "/users/7/orders/", query, map())));
        assertEquals(Collections.singletonList("7"), query.get("id"));
    }

    @Test
    public void operatorsOverQueryHeaderCookieAndBodyUnderAndOr() {
        List<RestRule> rules = rules("["
                + "{'appId':'a','triggerPolicy':'content','condition':'AND','tags':['t1'],'priority':1,'restItems':["
                + "{'type':'param','name':'uid','operator':'mod','divisor':10,'remainder':3,'cond':'=='},"
                + "{'type':'header','name':'x-level','operator':'rawvalue','cond':'>','datum':'5'}]},"
                + "{'appId':'b','triggerPolicy':'content','condition':'OR','tags':['t2'],'priority':2,'restItems':["
                + "{'type':'cookie','name':'region','operator':'list','nameList':['hz','sh']},"
                + "{'type':'body','name':'order.items[1].sku','operator':'regexp','datum':'A-\\\\d+'}]},"
                + "{'appId':'c','triggerPolicy':'content','condition':'AND','tags':['t3'],'priority':3,'restItems':["
                + "{'type':'param','name':'uid','operator':'deterministic_proportional_steaming_division','divisor':100,'remainder':99},"
                + "{'type':'header','name':'x-level','operator':'rawvalue','cond':'>','datum':'9'}]},"
                + "{'appId':'d','triggerPolicy':'content','condition':'OR','tags':['t4'],'priority':4,'restItems':["
                + "{'type':'param','name':'uid','operator':'deterministic_proportional_steaming_division','divisor':100,'remainder':-1},"
                + "{'type':'cookie','name':'lang','operator':'rawvalue','cond':'==','datum':'en'}]}]");
        // Cookie values come from the Cookie header, here lang de and region bj.
        Map<String, List<String>> headers = map("x-level", "7", "Cookie", "lang=de; region=bj");
        String body = "{\"order\":{\"items\":[{\"sku\":\"B-1\"},{\"sku\":\"A-12\"}]}}";

        // a: 13 mod 10 is 3 and level 7 is above 5, so both AND items hold. b: region bj is not
        // listed, but items[1].sku A-12 matches the pattern, so OR holds. c: level 7 is not above
        // 9, so AND fails. d: neither of its two items holds.
        assertEquals(Arrays.asList("a true [t1] 1 null", "b true [t2] 2 null", "c false [t3] 3 null", "d false [t4] 4 null"),
                summary(HttpParamParser.parseHTTPRule(DRAWS_45, "/any", map("uid", "13"), headers, body, rules)));
    }

    @Test
    public void modRuleTakesValuesBeyondIntAndDecimals() {
        RestItem item = new RestItem();
        item.setOperator("mod");
        item.setCond("==");
        item.setDivisor(10);
        item.setRemainder(3);
        // 13800138003 is beyond int range and 13.5 is a decimal, yet both are expected to satisfy
        // mod 10 == 3.
        assertTrue(CanaryUtil.paramMatch(item, "13800138003"));
        assertTrue(CanaryUtil.paramMatch(item, "13.5"));
    }

    @Test
    public void tagEntryThatIsNotAJsonArrayGivesNoTags() {
        // The tag entry's value is not JSON, so an empty tag list is expected rather than an
        // error.
        assertTrue(CanaryUtil.parseTags("a=1&__microservice_tag__=not-json").isEmpty());
    }
}
