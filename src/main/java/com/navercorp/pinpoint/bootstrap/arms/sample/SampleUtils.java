package com.navercorp.pinpoint.bootstrap.arms.sample;

import com.alibaba.middleware.common.fastjson.JSONArray;
import com.alibaba.middleware.common.fastjson.JSONObject;

public class SampleUtils {
    /**
     * A null or empty rules string gives a config that is not in custom mode, so only the default
     * rule applies.
     */
    public static SampleConfig parseConfig(String rules, int keyLimit){
        SampleConfig sampleConfig = new SampleConfig(keyLimit);
        if(rules == null || rules.isEmpty()){
            return sampleConfig;
        }
        sampleConfig.setCustomModel(true);

        // Entries whose enable flag is missing or false are skipped, and so are entries whose type
        // is neither rate nor throttling.
        JSONArray ja = JSONArray.parseArray(rules);
        for (int i = 0; i < ja.size(); i++) {
            JSONObject job = ja.getJSONObject(i);
            boolean enable = job.getBooleanValue("enable");
            if(enable){
                String name = job.getString("targetSpan");
                String value = job.getString("value");
                String type = job.getString("type");
                boolean free = job.getBooleanValue("free");
                // maxCount is read here but never passed to any rule.
                Integer maxCount = job.getInteger("maxCount") == null?SampleConfig.MAX_COUNT:job.getInteger("maxCount");
                if(SampleConfig.RATE_TYPE.equals(type)){
                    sampleConfig.addCustomRateSampleRule(name, free, Integer.parseInt(value));
                }else if(SampleConfig.THROTTLING_TYPE.equals(type)){
                    // A throttling value is written as two integers split by a slash; for example
                    // "5/60" gives value0=5 and value1=60.
                    String[] v = value.split("/");
                    sampleConfig.addCustomThrottlingSampleRule(name, free, Integer.parseInt(v[0]), Integer.parseInt(v[1]));
                }
            }
        }
        return sampleConfig;
    }
}
