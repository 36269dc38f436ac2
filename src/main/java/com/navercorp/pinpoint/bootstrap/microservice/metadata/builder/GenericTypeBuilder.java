/*
 * Builds type definitions for parameterized types such as List<String>, recursing into each type
 * argument. accept takes only a ParameterizedType that comes with a non-null class. build puts the
 * new definition in the shared cache before it recurses, so a type that refers back to itself gets
 * the cached, partly filled definition and does not loop forever. Each argument goes back to
 * TypeDefinitionBuilder.build, which chooses the builder for it, and each resulting type name
 * becomes an entry in the item list.
 */
package com.navercorp.pinpoint.bootstrap.microservice.metadata.builder;

import com.navercorp.pinpoint.bootstrap.microservice.metadata.TypeDefinition;
import com.navercorp.pinpoint.bootstrap.microservice.metadata.TypeDefinitionBuilder;
import com.navercorp.pinpoint.bootstrap.microservice.util.ClassUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GenericTypeBuilder implements TypeBuilder {

    @Override
    public boolean accept(Type type, Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        return ((type instanceof ParameterizedType));
    }

    @Override
    public TypeDefinition build(Type type, Class<?> clazz, TypeDefinitionBuilder typeDefinitionBuilder,
            Map<String, TypeDefinition> typeCache) {
        // Fallback for a type that is not parameterized: it caches and returns a plain definition
        // named by the class's canonical name.
        if (!(type instanceof ParameterizedType)) {
            TypeDefinition td = new TypeDefinition(clazz.getCanonicalName());
            typeCache.put(td.getType(), td);
            return td;
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type[] actualTypeArgs = parameterizedType.getActualTypeArguments();
        if (actualTypeArgs == null) {
            throw new IllegalArgumentException(
                    MessageFormat.format("[ServiceDefinitionBuilder] type [{0}] with unexpected no arguments [{1}]."
                            + Arrays.toString(actualTypeArgs), type, actualTypeArgs));
        }
        String canonicalName = ClassUtils.getCanonicalNameForParameterizedType(parameterizedType);
        // The cache key is the full generic name, so repeated arguments share one definition.
        if (typeCache.containsKey(canonicalName)) {
            return typeCache.get(canonicalName);
        } else {
            TypeDefinition td = new TypeDefinition(canonicalName);
            typeCache.put(canonicalName, td);
            List<String> tdList = new ArrayList<>();
            // Arguments that are neither a ParameterizedType nor a Class, such as wildcards or
            // type variables, match no branch and add no item.
            for (Type actualType : actualTypeArgs) {
                // A nested argument, such as the Map<String,Integer> in List<Map<String,Integer>>,
                // recurses with its raw class.
                if (actualType instanceof ParameterizedType) {
                    Class<?> rawType = (Class<?>) ((ParameterizedType) actualType).getRawType();

                    TypeDefinition itemTypeDefinition = TypeDefinitionBuilder.build(actualType, rawType,
                            typeDefinitionBuilder, typeCache);
                    tdList.add(itemTypeDefinition.getType());
                } else if (actualType instanceof Class) {
                    Class<?> actualClass = (Class<?>) actualType;

                    TypeDefinition itemTypeDefinition = TypeDefinitionBuilder.build(null, actualClass,
                            typeDefinitionBuilder, typeCache);
                    tdList.add(itemTypeDefinition.getType());
                }
            }
            // Items keep the arguments' declaration order, holding the name that each argument's
            // definition returns from getType.
            td.setItems(tdList);
            return td;
        }
    }
}
