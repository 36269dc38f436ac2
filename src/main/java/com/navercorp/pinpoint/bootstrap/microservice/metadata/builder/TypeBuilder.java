/*
 * Strategy for turning a reflected type into a TypeDefinition. accept reports whether an
 * implementation handles the given Type and Class, and build creates the definition, sharing
 * typeCache across the whole recursion.
 */
package com.navercorp.pinpoint.bootstrap.microservice.metadata.builder;

import com.navercorp.pinpoint.bootstrap.microservice.metadata.TypeDefinition;
import com.navercorp.pinpoint.bootstrap.microservice.metadata.TypeDefinitionBuilder;

import java.lang.reflect.Type;
import java.util.Map;

public interface TypeBuilder {
    boolean accept(Type type, Class<?> clazz);

    TypeDefinition build(Type type, Class<?> clazz, TypeDefinitionBuilder typeDefinitionBuilder,
            Map<String, TypeDefinition> typeCache);
}
