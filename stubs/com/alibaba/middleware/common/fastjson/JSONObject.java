// Stand-in for the relocated JSON library API (package com.alibaba.middleware.common.fastjson),
// which no registry serves; backed by Jackson.
package com.alibaba.middleware.common.fastjson;

import java.util.LinkedHashMap;

/**
 * A JSON object as an insertion-ordered map; {@link #toString()} prints it as JSON.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public String getString(String key) {
        return JSON.asText(get(key));
    }

    public JSONObject getJSONObject(String key) {
        return (JSONObject) JSON.asContainer(get(key), JSONObject.class);
    }

    public JSONArray getJSONArray(String key) {
        return (JSONArray) JSON.asContainer(get(key), JSONArray.class);
    }

    /** Missing or null is false; true for {@code true}, "true" and 1. */
    public boolean getBooleanValue(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        // A string "1" reads false here; fastjson reads it true and throws on unknown text.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /** Missing, null or empty is null. */
    public Integer getInteger(String key) {
        Object value = get(key);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
