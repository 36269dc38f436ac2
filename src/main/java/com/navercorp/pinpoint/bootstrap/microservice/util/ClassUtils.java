package com.navercorp.pinpoint.bootstrap.microservice.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClassUtils {

    /**
     * Public methods of the type, inherited ones included, without the static ones.
     */
    public static List<Method> getPublicNonStaticMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<Method>();
        // getMethods lists only public methods, from the class, its superclasses and interfaces,
        // in no fixed order.
        for (Method method : clazz.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers())) {
                methods.add(method);
            }
        }
        return methods;
    }
}
