/*
 * Turns a JSON array of rule objects into a SampleConfig whose key limit becomes the shared
 * maximum count.
 */
package com.navercorp.pinpoint.bootstrap.arms.sample;

import com.alibaba.middleware.common.fastjson.JSONArray;
import com.alibaba.middleware.common.fastjson.JSONObject;

public class SampleUtils {
    public static SampleConfig parseConfig(String rules, int keyLimit){
        SampleConfig sampleConfig = new SampleConfig(keyLimit);
        // Null or empty input yields only the default rule, with custom mode left off.
        if(rules == null || rules.isEmpty()){
            return sampleConfig;
        }
        // Set before parsing, so custom mode is on even when every rule is disabled or of an
        // unknown type.
        sampleConfig.setCustomModel(true);

        JSONArray ruleArray = JSONArray.parseArray(rules);
        for (int i = 0; i < ruleArray.size(); i++) {
            JSONObject rule = ruleArray.getJSONObject(i);
            boolean enable = rule.getBooleanValue("enable");
            // A missing enable field reads as false, so the rule is skipped.
            if(enable){
                String name = rule.getString("targetSpan");
                String value = rule.getString("value");
                String type = rule.getString("type");
                boolean free = rule.getBooleanValue("free");
                Integer maxCount = rule.getInteger("maxCount") == null?SampleConfig.MAX_COUNT:rule.getInteger("maxCount");
                if(SampleConfig.RATE_TYPE.equals(type)){
                    sampleConfig.addCustomRateSampleRule(name, free, Integer.parseInt(value));
                }else if(SampleConfig.THROTTLING_TYPE.equals(type)){
                    // Throttling values are written as two integers around a slash, e.g. "1/60"
                    // gives 1 and 60.
                    String[] v = value.split("/");
                    sampleConfig.addCustomThrottlingSampleRule(name, free, Integer.parseInt(v[0]), Integer.parseInt(v[1]));
                }
            }
        }
        return sampleConfig;
    }
}
