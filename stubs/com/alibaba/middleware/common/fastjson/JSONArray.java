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
        return (JSONObject) JSON.asContainer(get(index), JSONObject.class);
    }

    public JSONArray getJSONArray(int index) {
        return (JSONArray) JSON.asContainer(get(index), JSONArray.class);
    }

    public String getString(int index) {
        return JSON.asText(get(index));
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
