// Stand-in for the relocated JSON library API (package com.alibaba.middleware.common.fastjson),
// which no registry serves; paths are evaluated by json-path.
package com.alibaba.middleware.common.fastjson;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;

import java.util.List;

/**
 * Evaluates a path such as {@code $.a.b[0]} against JSONObject/JSONArray trees. Lists it builds
 * (wildcards, filters) are JSONArray/JSONObject too. A path that matches nothing gives null; a
 * malformed path throws.
 */
public class JSONPath {

    private static final Configuration CONFIGURATION = Configuration.builder()
            .jsonProvider(new JacksonJsonProvider(JSON.MAPPER) {
                @Override
                public List<Object> createArray() {
                    return new JSONArray();
                }

                @Override
                public Object createMap() {
                    return new JSONObject();
                }
            })
            .mappingProvider(new JacksonMappingProvider(JSON.MAPPER))
            .build();

    public static Object eval(Object rootObject, String path) {
        try {
            return JsonPath.using(CONFIGURATION).parse(rootObject).read(path);
        } catch (PathNotFoundException e) {
            return null;
        }
    }
}
