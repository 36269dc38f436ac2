// Stand-in for the relocated JSON library API (package com.alibaba.middleware.common.fastjson),
// which no registry serves; backed by Jackson. Only the members the tree calls, some of them by
// reflection (CanaryUtil, MockUtil, mock.Utils).
package com.alibaba.middleware.common.fastjson;

import com.alibaba.middleware.common.fastjson.parser.Feature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static parse/print entry points. Objects come back as {@link JSONObject}, arrays as
 * {@link JSONArray}, at every depth; beans bind through their no-arg constructor and setters.
 * Null or blank text parses to null; malformed text throws an unchecked exception.
 */
public class JSON {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true)
            .configure(DeserializationFeature.FAIL_ON_TRAILING_TOKENS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return wrap(MAPPER.readValue(text, Object.class));
        } catch (Exception e) {
            // Malformed text throws IllegalArgumentException here, where fastjson throws its own
            // JSONException.
            throw new IllegalArgumentException("cannot parse JSON: " + e.getMessage(), e);
        }
    }

    public static JSONObject parseObject(String text) {
        return (JSONObject) parse(text);
    }

    public static JSONArray parseArray(String text) {
        return (JSONArray) parse(text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return to(parse(text), clazz);
    }

    /**
     * The features are ignored in this stub, while fastjson applies them when parsing.
     */
    public static <T> T parseObject(String text, Type type, Feature... features) {
        return to(parse(text), type);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        JSONArray array = parseArray(text);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>(array.size());
        for (Object item : array) {
            list.add(JSON.<T>to(item, clazz));
        }
        return list;
    }

    public static String toJSONString(Object object) {
        try {
            // Null fields are written out here. fastjson leaves them out unless it is told to
            // write them.
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot write JSON: " + e.getMessage(), e);
        }
    }

    /** A nested object or array as it is; text or another value parsed into one. */
    static Object asContainer(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        return parse(value instanceof String ? (String) value : toJSONString(value));
    }

    /** Strings as they are; numbers, booleans and containers as their JSON text. */
    static String asText(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return value instanceof Number || value instanceof Boolean ? value.toString() : toJSONString(value);
    }

    /** Turns Jackson's plain maps and lists into JSONObject/JSONArray, recursively. */
    static Object wrap(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.add(wrap(item));
            }
            return array;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T to(Object value, Type type) {
        if (value == null || (type instanceof Class && ((Class<?>) type).isInstance(value))) {
            return (T) value;
        }
        return MAPPER.convertValue(value, MAPPER.constructType(type));
    }
}
