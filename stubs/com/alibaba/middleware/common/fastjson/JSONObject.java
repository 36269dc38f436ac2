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

    /** Strings as they are; numbers, booleans and containers as their JSON text. */
    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return value instanceof Number || value instanceof Boolean ? value.toString() : JSON.toJSONString(value);
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return JSON.parseArray(value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    /** Missing or null is false; true for {@code true}, "true" and 1. */
    public boolean getBooleanValue(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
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
