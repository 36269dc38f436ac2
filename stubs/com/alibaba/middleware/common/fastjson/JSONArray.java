// Stand-in for the relocated JSON library API (package com.alibaba.middleware.common.fastjson),
// which no registry serves; backed by Jackson.
package com.alibaba.middleware.common.fastjson;

import java.util.ArrayList;

/**
 * A JSON array as a list; {@link #toString()} prints it as JSON.
 */
public class JSONArray extends ArrayList<Object> {

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    public JSONArray getJSONArray(int index) {
        Object value = get(index);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return JSON.parseArray(value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    /** Strings as they are; numbers, booleans and containers as their JSON text. */
    public String getString(int index) {
        Object value = get(index);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return value instanceof Number || value instanceof Boolean ? value.toString() : JSON.toJSONString(value);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
